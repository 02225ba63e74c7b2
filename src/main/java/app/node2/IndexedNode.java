/*
 * Node holding two final ints, index and size, rendered by toString with decoded fragments; unlike
 * the nodes routed through NodeVisitor methods, its accept needs a j0_2 visitor.
 */
package app.node2;

import androidx.fragment.app.j0_2;

public abstract class IndexedNode implements Node {

    private static short[] encodedChars = {
            23478, 23467, 23460, 23487, 23486, 23481, 23520, 23457,
            23460, 23459, 23464, 23520, 23459, 23480, 23456, 23471,
            23464, 23487, 23536, 16582, 16586, 16518, 16523, 16537,
            16542, 16583, 16518, 16515, 16516, 16527, 16583, 16516,
            16543, 16519, 16520, 16527, 16536, 16599, 23770
    };

    public final int index;

    public final int size;

    public IndexedNode(int index, int size) {
        this.index = index;
        this.size = size;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (encodedChars[start + k] ^ key);
        }
        return new String(chars);
    }

    /**
     * Casts the visitor to j0_2 before calling B0, so passing any other NodeVisitor implementation
     * throws ClassCastException.
     */
    @Override
    public void accept(NodeVisitor v) {
        ((j0_2) v).B0(this);
    }

    @Override
    public String toString() {
        // The text combines decoded fragments with index first and then size.
        return text.Formatter.appendAndBuild(androidx.activity.result.a_2.a(decodeString(0, 19, 23501)).append(index).append(decodeString(19, 38, 16618)), size, decodeString(38, 39, 23719));
    }
}
