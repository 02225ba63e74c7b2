/*
 * Immutable configuration record. The constructor validates each argument in declaration order
 * before assigning it, so the first bad argument is the one reported. toString interleaves text
 * decoded from a private XOR table with the field values.
 */
package app.protocol;

import app.types.TypeNode;
import app.util8.CoreUtils;

public final class ConfigEntry {
	public final int id;
	public final String name;
	public final TypeNode owner;
	public final String path;

	public final int width;
	public final int height;

	public final boolean enabled;

    /**
     * Text table for decodeText; consecutive index ranges, each with its own key, supply the check
     * messages and the toString pieces.
     */
    private static short[] encodedText = {
        8965, 8962, 8968, 8969, 8980, 9211, 9204, 9208, 9200, 5716, 5721, 5712, 5701, 2171, 2150, 2173, 2163, 2173, 2170, 2165, 2168, 2119, 2173, 2163, 2170, 2165, 2144, 2145, 2150, 2161, 3836, 3820, 3808, 3839, 3818, 3776, 3817, 3817, 3836, 3818, 3835, 7364, 7380, 7384, 7367, 7378, 7419, 7378, 7385, 7376, 7363, 7391, 29424, 29395, 29407, 29405, 29392, 29418, 29405, 29390, 29397, 29405, 29406, 29392, 29401, 29416, 29405, 29406, 29392, 29401, 29433, 29394, 29384, 29390, 29381, 29383, 29429, 29394, 29400, 29401, 29380, 29313, 18822, 18826, 18916, 18891, 18887, 18895, 18839, 18829, 19075, 19087, 19195, 19158, 19167, 19146, 19090, 17063, 17067, 17092, 17145, 17122, 17132, 17122, 17125, 17130, 17127, 17112, 17122, 17132, 17125, 17130, 17151, 17150, 17145, 17134, 17078, 29421, 29409, 29330, 29346, 29358, 29361, 29348, 29326, 29351, 29351, 29362, 29348, 29365, 29436, 16445, 16433, 16450, 16498, 16510, 16481, 16500, 16477, 16500, 16511, 16502, 16485, 16505, 16428, 29366, 29370, 29395, 29417, 29400, 29435, 29438, 29390, 29411, 29418, 29439, 29351
        };

	public ConfigEntry(int id, String name, TypeNode owner, String path, int width, int height, boolean enabled) {
		// id, width and height go through checkNonNegative, and the three references through
		// checkNotNull. enabled has no check.
		CoreUtils.checkNonNegative(id, decodeText(0, 5, 9068));
		this.id = id;
		CoreUtils.checkNotNull(name, decodeText(5, 9, 9109));
		this.name = name;
		CoreUtils.checkNotNull(owner, decodeText(9, 13, 5664));
		this.owner = owner;
		CoreUtils.checkNotNull(path, decodeText(13, 30, 2068));
		this.path = path;
		CoreUtils.checkNonNegative(width, decodeText(30, 41, 3727));
		this.width = width;
		CoreUtils.checkNonNegative(height, decodeText(41, 52, 7351));
		this.height = height;
		this.enabled = enabled;
	}

    /**
     * Same XOR decoding as the other protocol classes: entry start+i XOR key gives character i,
     * for end - start characters.
     */
    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }

	@Override
	public String toString() {
		// Decoded separators alternate with field values; name and path are each followed by a
		// literal quote character. The string closes with '}'.
		return new StringBuilder()
				.append(decodeText(52, 82, 29372))
				.append(id)
				.append(decodeText(82, 90, 18858))
				.append(name)
				.append('\'')
				.append(decodeText(90, 97, 19119))
				.append(owner)
				.append(decodeText(97, 117, 17035))
				.append(path)
				.append(decodeText(117, 131, 29377))
				.append(width)
				.append(decodeText(131, 145, 16401))
				.append(height)
				.append(decodeText(145, 157, 29338))
				.append(enabled)
				.append('}')
				.toString();
	}
}
