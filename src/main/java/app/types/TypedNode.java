/*
 * Base for indexed, optionally named values that carry a type. Both constructors require a
 * non-null type, subclasses supply the index through getIndex, and toString joins index, name or a
 * placeholder, and type into one text.
 */
package app.types;

import app.collect.AbstractCloseOnce;
import app.collect.Strings;
import app.util8.CoreUtils;

public abstract class TypedNode extends AbstractCloseOnce implements Nameable
{
    /**
     * Encoded characters of the null-check names and the toString pieces, selected by start, end
     * and key in decode4.
     */
    private static short[] keyData;
    /**
     * Public and reassignable; the non-null rule is checked only in the constructors.
     */
    public TypeNode type;
    public String name;
    
    static {
        TypedNode.keyData = new short[] { 212, 195, 208, 203, 195, 192, 206, 199, 246, 219, 210, 199, 9330, 9317, 9334, 9325, 9317, 9318, 9320, 9313, 9296, 9341, 9332, 9313, 19510, 19457, 19474, 19465, 19457, 19458, 19468, 19461, 19506, 19461, 19462, 19461, 19474, 19461, 19470, 19459, 19461, 19483, 19507, 19468, 19471, 19476, 19549, 16856, 16852, 16826, 16789, 16793, 16785, 16841, 29135, 29062, 29085, 29085, 29074, 29086, 29078, 29079, 29133, 22946, 22958, 23000, 23023, 23036, 23015, 23023, 23020, 23010, 23019, 23002, 23031, 23038, 23019, 22963 };
    }
    
    public TypedNode(final TypeNode typeNode) {
        CoreUtils.checkNotNull(typeNode, decode4(0, 12, 162));
        this.type = typeNode;
    }
    
    public TypedNode(final String name, final TypeNode typeNode) {
        this.name = name;
        CoreUtils.checkNotNull(typeNode, decode4(12, 24, 9220));
        this.type = typeNode;
    }
    
    // XOR-decodes keyData[i, n) with the key n2
    private static String decode4(final int i, final int n, final int n2) {
        final char[] array = new char[n - i];
        for (int j = 0; j < n - i; ++j) {
            array[j] = (char)(TypedNode.keyData[i + j] ^ n2);
        }
        return new String(array);
    }
    
    public abstract int getIndex();
    
    /**
     * False for a null or empty name, in which case toString prints a placeholder instead.
     */
    public final boolean hasName() {
        return !Strings.isNullOrEmpty(this.name);
    }
    
    /**
     * Calls getIndex before appending the name, so a subclass must be able to report its index
     * whenever the node is printed.
     */
    @Override
    public String toString() {
        final StringBuilder builder = androidx.activity.result.a_2.a(decode4(24, 47, 19552));
        builder.append(this.getIndex());
        builder.append(decode4(47, 54, 16884));
        String s;
        if (this.hasName()) {
            s = this.name;
        }
        else {
            s = decode4(54, 63, 29171);
        }
        builder.append(s);
        builder.append(decode4(63, 78, 22926));
        builder.append(this.type);
        builder.append('}');
        return builder.toString();
    }
}
