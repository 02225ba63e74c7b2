/*
 * Fixed node with every numeric field zero and a decoded label; it is visited through visitLoop
 * and prints as a fixed decoded string instead of BaseNode's field dump.
 */
package app.node2;

public class RootNode extends BaseNode {

    private static short[] encodedChars = {
            960, 1003, 993, 933, 1000, 1002, 1011, 996,
            999, 1001, 992, 933, 999, 1001, 1002, 998,
            1006, 22985, 22999, 23004, 22998, 22943,
            23007, 23005, 22980, 22995, 22992, 23006,
            22999, 22943, 22992, 23006, 23005, 22993,
            23001, 22991
    };

    /**
     * min, initial, max and tag are all 0, and so is value, so increment and decrement return
     * false while these public fields stay zero.
     */
    public RootNode() {
        super(0, 0, 0, 0, decodeString(0, 17, 901));
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (encodedChars[start + k] ^ key);
        }
        return new String(chars);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitLoop(this);
    }

    @Override
    public String toString() {
        return decodeString(17, 36, 22962);
    }
}
