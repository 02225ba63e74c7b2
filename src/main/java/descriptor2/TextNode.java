/*
 * A leaf node holding a piece of text. Visitors receive it through visitText, and its string form
 * wraps the text between fixed pieces decoded from a table.
 */
package descriptor2;

public class TextNode implements Visitable {


    private static short[] textKeys = {20976, 20957, 20948, 20929, 20980, 20933, 20950, 20933, 20937, 20929, 20944, 20929, 20950, 20959, 20941, 20928, 20929, 20938, 20944, 20941, 20930, 20941, 20929, 20950, 20889, 29882};private static String decode(int start, int end,  int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (textKeys[i + start] ^ key);
        }
        // The text is stored as given, and toString includes it unchanged, so a null shows as
        // null.
        return new String(chars);}public String text;

    public TextNode(String text) {
        this.text = text;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitText(this);
    }

    @Override
    public String toString() {
        // Table slices 0 to 25 and 25 to 26, each with its own key, frame the text.
        return decode(0, 25, 20900) + text + decode(25, 26, 29895);
    }
}
