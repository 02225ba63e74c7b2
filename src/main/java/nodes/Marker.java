/*
 * Marker is a typed node that holds an annotation node, reports kind 0 and dispatches to
 * visitMarker. toString places the node's type and the annotation between decoded slices of the
 * table.
 */
package nodes;

import descriptor2.Type;

public class Marker extends TypedNode
{
    /**
     * toString uses slices 0-24, 24-26 and 26-28 of these 28 entries, each decoded with its own
     * key.
     */
    private static short[] encoded = {22526, 22485, 22471, 22521, 22494, 22489, 22468, 22489, 22481, 22492, 22489, 22474, 22485, 22484, 22513, 22466, 22466, 22481, 22473, 22475, 22494, 22485, 22471, 22416, 29240, 29251, 22366, 22398};
    
    /**
     * Fully qualified because the unqualified BaseNode in this package names a different class.
     */
    public app.tree.BaseNode annotation;
    
    public Marker(final int pos, final Type type, final app.tree.BaseNode annotation) {
        super(pos, type);
        this.annotation = annotation;
    }
    
    // Recovers a string by XOR-ing a slice of the encoded table with the key.
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        char ch;
        for (int i = 0; i < end - start; i++) {
            ch = (char) (encoded[start + i] ^ key);
            result[i] = ch;
        }
        return new String(result);
    }
    
    @Override
    public int kind() {
        return 0;
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitMarker(this);
    }
    
    @Override
    public String toString() {
        return androidx.activity.result.a_2.a(decode(0, 24, 22448)).append(this.type).append(decode(24, 26, 29208))
                .append(this.annotation).append(decode(26, 28, 22275)).toString();
    }
}
