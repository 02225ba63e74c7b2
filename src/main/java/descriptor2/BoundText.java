/*
 * A text node that also carries the Element it is bound to. Visitors receive it through visitBound
 * rather than visitText, and its string form places the text and the binding between fixed pieces
 * decoded from a table.
 */
package descriptor2;

public class BoundText extends TextNode {


    /**
     * decode20 turns the entries from start (inclusive) to end (exclusive) into characters by
     * XORing each one with key, so end must not be less than start.
     */
    private static short[] boundKeys = {17839, 17794, 17803, 17822, 17835, 17818, 17801, 17818, 17814, 17822, 17807, 17822, 17801, 17792, 17810, 17823, 17822, 17813, 17807, 17810, 17821, 17810, 17822, 17801, 17862, 17038, 17026, 17110, 17115, 17106, 17095, 17120, 17101, 17111, 17100, 17094, 17105, 17055, 23182};private static String decode20(int start, int end,  int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (boundKeys[i + start] ^ key);
        }
        return new String(chars);}public Element binding;

    public BoundText(String text, Element binding) {
        super(text);
        this.binding = binding;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitBound(this);
    }

    @Override
    public String toString() {
        // Three table slices are used: 0 to 25 before the text, 25 to 38 between the text and the
        // binding, and 38 to 39 at the end, each with its own key.
        return decode20(0, 25, 17915) + text + decode20(25, 38, 17058) + binding + decode20(38, 39, 23283);
    }
}
