/*
 * Reads the last known location for a named provider through an Android LocationManager, without
 * letting failures escape. lastKnownLocation returns null when the provider is disabled or when
 * either LocationManager call throws. In the failing case it logs the exception at debug level,
 * with a tag and message rebuilt from a table of shorts. LocationState is a plain holder for an
 * enabled flag and a timestamp.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class LocationHelper {
    public static LocationHelper instance;
    /**
     * Holds 48 entries: 0–14 form the log tag and 15–47 the log message, each read by decodeText
     * with its own key.
     */
    private static short[] encodedTable = new short[]{990, 1021, 995, 998, 995, 1005, 994, 1022, 967, 1003, 996, 1003, 1005, 1007, 1016, 5192, 5231, 5223, 5218, 5227, 5226, 5166, 5242, 5217, 5166, 5225, 5227, 5242, 5166, 5218, 5231, 5245, 5242, 5166, 5221, 5216, 5217, 5241, 5216, 5166, 5218, 5217, 5229, 5231, 5242, 5223, 5217, 5216};
    public final Context context;
    public final LocationManager locationManager;
    public final LocationState state = new LocationState();

    public LocationHelper(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    // XORs the table entries in [start, end) with the key.
    private static String decodeText(int start, int end, int key) {
        // Needs start <= end <= 48, or the array allocation or the table read throws.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedTable[start + index] ^ key);
        }
        return new String(chars);
    }

    public final Location lastKnownLocation(String provider) {
        try {
            // Checking the provider first means a disabled provider yields null without asking for
            // its location.
            if (this.locationManager.isProviderEnabled(provider)) {
                return this.locationManager.getLastKnownLocation(provider);
            }
            return null;
        } catch (Exception exception) {
            Log.d(decodeText(0, 15, 906), decodeText(15, 48, 5134), exception);
            return null;
        }
    }

    public static class LocationState {
        public boolean enabled;
        public long timestamp;
    }
}
