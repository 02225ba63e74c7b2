/*
 * Boolean literal node whose type is always the primitive boolean type. Visitors receive it
 * through visitBool, and toString places the value between two decoded strings.
 */
package nodes;

import descriptor2.PrimitiveType;
import descriptor2.Type;

public class BoolNode extends BaseNode {
    private static short[] encoded = { 23736, 23701, 23701, 23702, 23711, 23707, 23700, 23743, 23682, 23690, 23688, 23711, 23689, 23689, 23699, 23701, 23700, 23681, 24325 };
    /**
     * Shared constant built by the index-less constructor, so its index stays 0 from BaseNode's
     * default constructor.
     */
    public static final BoolNode TRUE = new BoolNode(true);

    public boolean value;

    public BoolNode(int index, boolean value) {
        super(index);
        this.value = value;
    }

    /**
     * The index keeps BaseNode's default of 0, so depth() returns 0 for nodes built this way.
     */
    public BoolNode(boolean value) {
        this.value = value;
    }

    // XOR-decodes the slice [index, end) of the encoded table
    private static String decode(int index, int end, int key) {
        char[] chars = new char[end - index];
        for (int c = 0; c < (end - index); c++)
            chars[c] = (char)(encoded[index + c] ^ key);
        return new String(chars);
    }

    @Override
    public void accept(Visitor v) {
        v.visitBool(this);
    }

    @Override
    public Type type() {
        return PrimitiveType.BOOLEAN;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 18, 23802));
        sb.append(value);
        sb.append(decode(18, 19, 24440));
        return sb.toString();
    }
}
