/*
 * The wrapped superclass state is written first and the Parcel constructor reads it first. A
 * subclass must therefore write its own fields after calling writeToParcel and read them after
 * this constructor, in the same order. describeContents reports no special contents.
 */
package state;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved view state that wraps the state of the view's superclass (superState).
 */
public abstract class ParcelableState implements Parcelable {
    public final Parcelable superState;

    protected ParcelableState(Parcelable superState) {
        this.superState = superState;
    }

    protected ParcelableState(Parcel parcel, ClassLoader loader) {
        this.superState = parcel.readParcelable(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(superState, flags);
    }
}
