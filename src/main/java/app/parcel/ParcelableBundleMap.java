/*
 * Saved state that carries a String-to-Bundle map through an Android Parcel together with the
 * superclass state. The constructor reads the superclass part, an entry count, a key array and a
 * Bundle array, then rebuilds the map. writeToParcel writes superState, the count, the keys and
 * the values in that same order, and the two must stay in step. CREATOR supplies both the plain
 * and the class-loader form.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import l.SimpleArrayMap;
import state.ParcelableState;

public class ParcelableBundleMap extends ParcelableState {
  private static short[] encoded = {23980, 23953, 23965, 23948, 23943, 23949, 23944, 23947, 23941, 23948, 23994, 23944, 23967, 23948, 23949, 23994, 23965, 23944, 23965, 23948, 23954, 20683, 20632, 20639, 20618, 20639, 20622, 20632, 20694, 21137};
  public final SimpleArrayMap<String, Bundle> bundles;
  /**
   * The one-argument createFromParcel passes a null loader to the same constructor.
   */
  public static final Parcelable.Creator<ParcelableBundleMap> CREATOR = new Parcelable.ClassLoaderCreator<ParcelableBundleMap>() {
    @Override
    public ParcelableBundleMap createFromParcel(Parcel parcel) {
      return new ParcelableBundleMap(parcel, null);
    }

    @Override
    public ParcelableBundleMap[] newArray(int size) {
      return new ParcelableBundleMap[size];
    }

    @Override
    public ParcelableBundleMap createFromParcel(Parcel parcel, ClassLoader loader) {
      return new ParcelableBundleMap(parcel, loader);
    }
  };

  public ParcelableBundleMap(Parcel parcel, ClassLoader loader) {
    super(parcel, loader);
    int count = parcel.readInt();
    // Both arrays are sized to count before the Parcel fills them, so keys and values pair up by
    // index.
    String[] keys = new String[count];
    parcel.readStringArray(keys);
    Bundle[] values = new Bundle[count];
    parcel.readTypedArray(values, Bundle.CREATOR);
    this.bundles = new SimpleArrayMap<>(count);

    for(int index = 0; index < count; ++index) {
      this.bundles.put(keys[index], values[index]);
    }

  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeParcelable(superState, flags);
    // The count comes from bundles.i and the arrays are filled from h and k at each index, giving
    // the reader parallel arrays of that length.
    int size = this.bundles.i;
    parcel.writeInt(size);
    String[] keys = new String[size];
    Bundle[] values = new Bundle[size];

    for(int index = 0; index < size; ++index) {
      keys[index] = this.bundles.h(index);
      values[index] = this.bundles.k(index);
    }

    parcel.writeStringArray(keys);
    parcel.writeTypedArray(values, 0);
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];

    for(int index = 0; index < end - start; ++index) {
      chars[index] = (char)(encoded[start + index] ^ key);
    }

    return new String(chars);
  }

  @Override
  public String toString() {
    StringBuilder builder = androidx.activity.result.a_2.a(decode(0, 21, 24041));
    // The identity hash, in hex, tells instances apart in the printed text.
    builder.append(Integer.toHexString(System.identityHashCode(this)));
    builder.append(decode(21, 29, 20715));
    builder.append(this.bundles);
    builder.append(decode(29, 30, 21228));
    return builder.toString();
  }
}
