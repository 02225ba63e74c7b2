/*
 * Node carrying a string, which getText returns; its type is always ClassType.commonTypeZ.
 * Visitors receive it through visitSequence, ExprNode.isText is true for it, and toString places
 * the text between decoded strings.
 */
package nodes;

import descriptor2.ClassType;
import descriptor2.Type;

public class TextNode extends BaseNode {
    private static short[] encoded = { 29326, 29353, 29359, 29364, 29363, 29370, 29342, 29362, 29363, 29358, 29353, 29372, 29363, 29353, 29336, 29349, 29357, 29359, 29368, 29358, 29358, 29364, 29362, 29363, 29350,
                         29439, 20663, 20712 };
    /**
     * Shared instance holding the empty string. It is built by the index-less constructor, so its
     * index is 0.
     */
    public static final TextNode EMPTY = new TextNode("");

    public String text;

    public TextNode(int index, String text) {
        super(index);
        this.text = text;
    }

    /**
     * index stays at BaseNode's default of 0. The text is stored as given, and a null text appears
     * as "null" in toString.
     */
    public TextNode(String text) {
        this.text = text;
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
        v.visitSequence(this);
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Type type() {
        return ClassType.commonTypeZ;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 26, 29405));
        sb.append(text);
        sb.append(decode(26, 28, 20629));
        return sb.toString();
    }
}
