/*
 * Plain holder for three version-like ints and an owning TypeNode. toString renders them between
 * separators decoded from a private XOR table. No argument is checked, so owner may be null and
 * prints as "null".
 */
package app.protocol;

import app.types.TypeNode;

public final class DescriptorInfo {
	public final int major;
	public final int minor;
	public final int patch;
	public final TypeNode owner;

    private static short[] encodedText = {
        29017, 29040, 29055, 29045, 29053, 29044, 29027, 29034, 29015, 29027, 29054, 29052, 28972, 23149, 23137, 23061, 23086, 23164, 16837, 16841, 16829, 16776, 16795, 16782, 16780, 16797, 16852, 21466, 21462, 21410, 21391, 21382, 21395, 21451
        };

	/**
	 * Stores all four values as given, with no range or null checks.
	 */
	public DescriptorInfo(int major, int minor, int patch, TypeNode owner) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.owner = owner;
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
		// Pieces decode from index ranges 0-13, 13-18, 18-27 and 27-34 of the table, each with its
		// own key, between the four field values.
		return new StringBuilder()
				.append(decodeText(0, 13, 28945))
				.append(major)
				.append(decodeText(13, 18, 23105))
				.append(minor)
				.append(decodeText(18, 27, 16873))
				.append(patch)
				.append(decodeText(27, 34, 21494))
				.append(owner)
				.append('}')
				.toString();
	}
}
