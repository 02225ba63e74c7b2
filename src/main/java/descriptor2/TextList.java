/*
 * A list of text nodes that is itself visitable through visitTextList. Its string form joins the
 * nodes' strings with a separator taken from a table.
 */
package descriptor2;

import app.util7.ItemList;

public class TextList extends ItemList<TextNode> implements Visitable {


    private static short[] textListKeys = {18773, 18771, 18773};private static String decode(int start, int end,  int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (textListKeys[i + start] ^ key);
        }
        return new String(chars);}
    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitTextList(this);
    }

    /**
     * The first element is appended without a check, so the list must hold at least one node. Each
     * later node is preceded by the separator, so three nodes give two separators.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(get(0).toString());
        for (int index = 1; index < size(); index++) {
            builder.append(decode(0, 3, 18805));
            builder.append(get(index).toString());
        }
        return builder.toString();
    }
}
