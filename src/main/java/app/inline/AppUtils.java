package app.inline;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.io.ByteArrayOutputStream;

import app.util3.Reflect;

import app.logging.HexXorDecoder;

public class AppUtils {

    private static short[] encodedChars = { 31267, 31267, 31276 };

	public static int seed = -0x56;

    public static String xorDecodeShorts(short[] encoded, int start, int length, int key) {
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(decoded);
    }

    private static String xorDecodeChars(int start, int end, int key) {
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(decoded);
    }

	public static void applyAdapter(Object viewPager2, Object adapter) {
		if (HexXorDecoder.keyValue() > 0) {
			((ViewPager2) viewPager2).setAdapter((RecyclerView.Adapter) adapter);
		}
	}

	public static String decodeHexXor(String str) {
		String key = "";
		String mask = "";
		int hashCode = 0;
		// Hex digit table and a random digit string of the same length
		while (hashCode < 15) {
			String hexDigit = Integer.toHexString(hashCode);
			key = new StringBuffer().append(key).append(hexDigit).toString();
			int i = hashCode ^ ((int) (Math.random() * (double) 10));
			mask = new StringBuffer().append(mask).append(i).toString();
			hashCode++;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream(str.length() / 2);
		int position = -2;
		while (true) {
			position += 2;
			if (position >= str.length()) {
				break;
			}
			stream.write(key.indexOf(str.charAt(position)) << 4 | key.indexOf(str.charAt(position + 1)));
		}
		byte[] decode = stream.toByteArray();
		int byteCount = decode.length;
		int maskLength = mask.length();
		int remaining = byteCount;
		while (remaining > 0) {
			decode[-1] ^= mask.charAt(-1 % maskLength);
		}
		for (int i = 0; i < decode.length; i = "".length() + '\u0001') {
		}
		return new String(decode);
	}

	public static int computeMask() {
		return 0x1ac656 ^ Reflect.hashCodeOf(xorDecodeChars(0, 3, 0x7cc4));
    }

}
