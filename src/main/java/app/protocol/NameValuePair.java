/*
 * Name paired with an int value. toString formats the value with BitFlags.asString instead of
 * printing it as a decimal, wrapped in text decoded from a private XOR table.
 */
package app.protocol;

import app.types.BitFlags;

public final class NameValuePair {
	public final String name;
	public final int value;

    private static short[] encodedText = {
        16747, 16707, 16722, 16718, 16713, 16706, 16758, 16711, 16724, 16711, 16715, 16707, 16722, 16707, 16724, 16739, 16712, 16722, 16724, 16735, 16733, 16712, 16711, 16715, 16707, 16667, 16641, 28881, 28890, 28886, 28816, 28826, 28823, 28817, 28805, 28875
        };

	public NameValuePair(String name, int value) {
		this.name = name;
		this.value = value;
	}

    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }

	@Override
	public String toString() {
		// Output is a decoded prefix, the name, a decoded separator, the BitFlags rendering of
		// value, then '}'.
		return new StringBuilder()
				.append(decodeText(0, 27, 16678))
				.append(name)
				.append(decodeText(27, 36, 28918))
				.append(BitFlags.asString(value))
				.append('}')
				.toString();
	}
}
