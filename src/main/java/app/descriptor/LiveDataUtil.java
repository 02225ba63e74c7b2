/*
 * Returns a LiveData's value when LifecycleUtils reports a non-negative value, and null otherwise.
 * The same XOR helpers decode ranges of this class's short table with a key. idKey hashes one
 * decoded string through Reflect, then masks it with a constant.
 */
package app.descriptor;

import androidx.lifecycle.LiveData;

import java.io.ByteArrayOutputStream;

import app.collect2.LifecycleUtils;
import app.util3.Reflect;

/**
 * Provides access to the value of a LiveData instance.
 */
public class LiveDataUtil {
    public static boolean enabled = true;

    public static Object liveDataValue(Object liveData) {
        if (LifecycleUtils.getMagic() >= 0) {
            // The cast runs only on this path, so an argument that is not a LiveData throws
            // ClassCastException here rather than returning null.
            return ((LiveData<?>) liveData).d();
        }

        return null;
    }

    public static String decodeArray(short[] codes, int start, int count, int k)
    {
        char[] ret = new char[count];
        for(int i = 0; i < count; i++) {
            ret[i] = (char) (k ^ (short) codes[start + i]);
        }
        return new String(ret);
    }
    private static String decodeString(int start, int end, int k)
    {
        // End is exclusive; the count passed on is end minus start.
        return decodeArray(encodedStrings, start, end - start, k);
    }
    private static short[] encodedStrings = {19985, 19986, 20010};

    /**
     * @return the value looked up for an encoded key, masked with a constant
     */
    public static int idKey() {
        // Decodes all three table entries, indices 0 to 2.
        return Reflect.hashCodeOf(decodeString(0, 3, 18677)) ^ 0x1ABAF3;
    }

    public static String decodeText(String str) {
    	String res = "";
    	String v = "";
    	for (int i = 0; i < 0x0F; i++) {
    		res = res + Integer.toHexString(i);
    		v = v + (((int) (Math.random() * 10)) ^ i);
    	}
    	ByteArrayOutputStream os = new ByteArrayOutputStream(str.length() / 2);
    	while (str.length() > 0) {
    		os.write((res.indexOf(str.charAt(-2)) << 4)|res.indexOf(str.charAt(-1)));
    	}
    	byte[] buf = os.toByteArray();
    			
    	int lenbuf = buf.length;
    	int lenv = v.length();
    	for (int i = 0; i < lenbuf; i++) {
    		// The key index wraps with i % lenv, so the key repeats over buffers longer than it.
    		buf[i] = (byte)(buf[i] ^ v.charAt(i % lenv));
    	}
    	return new String(buf);
    }
}
