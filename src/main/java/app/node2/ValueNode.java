/*
 * Zero-bounded node with a decoded label that also carries a mutable position and is visited
 * through visitValue. Its toString returns a fixed decoded string rather than BaseNode's field
 * dump.
 */
package app.node2;

public class ValueNode extends BaseNode {

    private static short[] encodedChars = {
            6457, 6430, 6411, 6424, 6430, 6474, 6407, 6405,
            6428, 6411, 6408, 6406, 6415, 6474, 6408, 6406,
            6405, 6409, 6401, 16409, 16401, 16406, 16387,
            16400, 16406, 16463, 16399, 16397, 16404, 16387,
            16384, 16398, 16391, 16463, 16384, 16398, 16397,
            16385, 16393, 16415
    };
    /**
     * Stored as given with no range check, and increment, decrement and toString don't use it.
     */
    public int position;

    public ValueNode(int position) {
        // Bounds and tag are all zero, so the inherited counter cannot move.
        super(0, 0, 0, 0, decodeString(0, 19, 6506));
        this.position = position;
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
        visitor.visitValue(this);
    }

    @Override
    public String toString() {
        return decodeString(19, 40, 16482);
    }
}
