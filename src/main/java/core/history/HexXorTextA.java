package core.history;

import app.location.BaseFragment;
import app.location.Location;
import app.tags.TextDecoderB;
import app.util3.Reflect;

import java.io.ByteArrayOutputStream;

public class HexXorTextA {

	private static short[] encodedA = { 13323, 13321, 13360, };

	/**
	 * Each char is source[offset + i] XOR key, so offset + length must not pass the array end;
	 * length zero gives an empty string.
	 */
	public static String decodeShorts(short[] source, int offset, int length, int key) {
	    char[] decoded = new char[length];
	    for (int i = 0; i < length; i++) {
	        decoded[i] = (char) (source[offset + i] ^ key);
	    }
	    return new String(decoded);
	}
	/**
	 * Same XOR over encodedA from start inclusive to end exclusive; end below start throws
	 * NegativeArraySizeException.
	 */
	private static String decodeChars(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
        result[i] = (char) (encodedA[start + i] ^ key);
    }
    return new String(result);
}

	public static String decodeHexXor(String hexString) {
		String hexDigits = "";
		String xorKey = "";
		for (int i = 0; i < 15; i++) {
			hexDigits = hexDigits + Integer.toHexString(i);
			xorKey = xorKey + (((int) (Math.random() * 10.0d)) ^ i);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(hexString.length() / 2);
		// reads before the start of the string, so any non-empty input throws
		while (hexString.length() > 0) {
			baos.write((hexDigits.indexOf(hexString.charAt(-2)) << 4) | hexDigits.indexOf(hexString.charAt(-1)));
		}
		byte[] bytes = baos.toByteArray();
		int iLength = bytes.length;
		int iLength2 = xorKey.length();
		// Key chars repeat cyclically: byte i uses xorKey.charAt(i % key length).
		for (int i4 = 0; i4 < iLength; i4++) {
			bytes[i4] = (byte) (bytes[i4] ^ xorKey.charAt(i4 % iLength2));
		}
		return new String(bytes);
	}

	/**
	 * Mixes a fixed mask with the int Reflect.hashCodeOf returns for the name decoded from
	 * encodedA.
	 */
	public static int xorConstant() {
	return 0xffe54539 ^ Reflect.hashCodeOf(decodeChars(0, 3, 13039));
}

	/**
	 * Returns null whenever TextDecoderB.getMagic() is negative; otherwise obj must be a
	 * BaseFragment or the cast throws.
	 */
	public static Location locationOf(Object obj) {
		if (TextDecoderB.getMagic() < 0) {
			return null;
		}
		return ((BaseFragment) obj).getLocation();
	}

	public static boolean flag = false;
}
