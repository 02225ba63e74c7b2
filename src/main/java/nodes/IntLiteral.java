/*
 * IntLiteral holds an int value under a Type chosen by the caller, while the other numeric
 * literals here fix their primitive type. It also overrides setType, so the type can be replaced
 * after construction. getIntValue returns the value, and toString joins the type and the value
 * with decoded table slices.
 */
package nodes;

import descriptor2.Type;
import text.Formatter;

public class IntLiteral extends TypedNode
{
    private static short[] encoded = {21292, 21259, 21265, 21248, 21250, 21248, 21271, 21286, 21258, 21259, 21270, 21265, 21252, 21259, 21265, 21280, 21277, 21269, 21271, 21248, 21270, 21270, 21260, 21258, 21259, 21278, 21265, 21276, 21269, 21248, 21336, 17909, 17913, 17839, 17848, 17845, 17836, 17852, 17892, 29872};

    public int value;

    @Override
    public void setType(final Type type) {
        this.type = type;
    }

    /**
     * The two constructors differ only in whether a position index is passed to TypedNode.
     */
    public IntLiteral(final int index, final Type type, final int val) {
        super(index, type);
        this.value = val;
    }

    public IntLiteral(final Type type, final int val) {
        super(type);
        this.value = val;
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
    public void accept(final Visitor visitor) {
        visitor.visitIntLiteral(this);
    }

    @Override
    public int getIntValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Slices 0-31, 31-39 and 39-40 cover all 40 entries. The value and last slice go to
        // Formatter.appendAndBuild with the builder.
        return Formatter.appendAndBuild(androidx.activity.result.a_2.a(decode(0, 31, 21349)).append(this.type)
                .append(decode(31, 39, 17881)), this.value, decode(39, 40, 29901));
    }
}
