/*
 * Produces a name for a type descriptor and leaves it in name. Type variables give their text, and
 * class and inner-class descriptors give their kind. Primitives map each of eight single-bit sort
 * values to a fixed string decoded from the table. A primitive with any other sort returns early
 * and leaves name as it was.
 */
package app.inline;

import androidx.activity.result.d_2;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.PrimitiveType;
import descriptor2.ClassType;

public class StyleNameBuilder extends d_2 {
    public String name;
    @Override
    public void visitTypeVariable(Literal datum) {
        name = datum.text;
    }

    @Override
    public void visitPrimitive(PrimitiveType value) {
        String prefix;
        // Each case decodes its own slice. The slices run back to back, 0 to 4, 4 to 7 and so on
        // up to 31 to 38, and together cover all 38 table entries.
        switch (value.getSort()) {
            case 128:
                prefix = decode(0, 4, 4920);
                break;
            case 64:
                prefix = decode(4, 7, 6661);
                break;
            case 32:
                prefix = decode(7, 12, 4909);
                break;
            case 16:
                prefix = decode(12, 16, 6932);
                break;
            case 8:
                prefix = decode(16, 22, 9502);
                break;
            case 4:
                prefix = decode(22, 27, 2982);
                break;
            case 2:
                prefix = decode(27, 31, 7637);
                break;
            case 1:
                prefix = decode(31, 38, 7012);
                break;
            default:
                // An unknown sort keeps whatever name an earlier visit left.
                return;
        }
        name = prefix;
    }

    @Override
    public void visitClass(ClassType profile) {
        name = profile.kind;
    }

    @Override
    public void visitInnerClass(Group group) {
        name = group.kind;
    }

    public StyleNameBuilder() {
        super(7);
    }
    /**
     * Read only through decode, by the slices listed in visitPrimitive.
     */
    private static short[] encodedTable = {
            4980, 4951, 4950, 4959, 6732, 6763, 6769,
            4990, 4933, 4930, 4959, 4953, 6998, 7021, 7008, 7025,
            9562, 9585, 9579, 9596, 9586, 9595, 3040, 3018,
            3017, 3015, 3026, 7574, 7613, 7604, 7591, 6950,
            6923, 6923, 6920, 6913, 6917, 6922
    };
    // XOR-decodes the table slice [start, end) with the given key
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++)
            result[i] = (char) (encodedTable[start + i] ^ key);
        return new String(result);
    }
}
