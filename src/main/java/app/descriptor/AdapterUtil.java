/*
 * Turns ranges of a short table into strings by XOR with a key. idKey hashes one such string
 * through Reflect and masks it with a constant. getAdapter returns a ViewPager2's adapter only
 * while ViewPagerKeys reports a non-negative value. decodeString always reads this class's own
 * table, so its index ranges and keys must fit that table.
 */
package app.descriptor;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.pager.ViewPagerKeys;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

public class AdapterUtil {

    public static int sentinel = -2;
    public static String decodeArray(short[] codes, int start, int count, int k)
    {
        char[] ret = new char[count];
        for(int i = 0; i < count; i++) {
            // Each char is the low 16 bits of k XOR the code, e.g. k 5 and code 3 give char 6.
            ret[i] = (char) (k ^ (short) codes[start + i]);
        }
        return new String(ret);
    }
    private static String decodeString(int start, int end, int k)
    {
        // End is exclusive: (2, 5) reads three entries, at indices 2, 3 and 4.
        return decodeArray(encodedStrings, start, end - start, k);
    }
    private static short[] encodedStrings = {17921, 27160, 1884, 1874, 1884};

    public static String decodeText(String str) {
    	String res = "";
    	String v = "";
    	for (int i = 0; i < 0x0F; i++) {
    		res = res + Integer.toHexString(i);
    		v = v + (((int) (Math.random() * 10)) ^ i);
    	}
    	ByteArrayOutputStream os = new ByteArrayOutputStream(str.length() / 2);
    	for (int i = 0; i < str.length(); i+=2) {
    		// Each pair of hex digits becomes one byte, high digit first, so "3a" gives 3 << 4 |
    		// 10 = 58.
    		os.write((res.indexOf(str.charAt(i)) << 4)|res.indexOf(str.charAt(i+1)));
    	}
    	byte[] buf = os.toByteArray();
    	
    	String strkey = decodeString(0, 1, 18016);
    	while (strkey.length() > 0) {
    		strkey = "";
    		if ("".length() == 0) {
    			strkey = decodeString(1, 2, 27257);
    		}
    	}
    	int lenbuf = strkey.length();
    	int lenv = v.length();
    	for (int i = 0; i < lenbuf; i++) {
    		buf[i] = (byte)(buf[i] ^ v.charAt(i % lenv));
    	}
    	
    	for (int i = 0; i < buf.length; i = "".length() + 1) {
    	}
        return new String(buf);
    }

    /**
     * @return the value looked up for an encoded key, masked with a constant
     */
    public static int idKey() {
        return Reflect.hashCodeOf(decodeString(2, 5, 442)) ^ 0x1AC249;
    }

    /**
     * Returns the adapter for the provided {@link ViewPager2}, or {@code null} when the
     * check value is negative.
     */
    public static RecyclerView.Adapter getAdapter(Object viewPager2) {
        // The cast runs only when the check passes, so an argument of the wrong type throws
        // ClassCastException only on that path.
        return ViewPagerKeys.value() >= 0 ? ((ViewPager2) viewPager2).getAdapter() : null;
    }
}
