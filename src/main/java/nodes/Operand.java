/*
 * Operand packs three node variants into one class. The constructor used sets kind, and first and
 * second hold values of different types for each variant. Variant 0 stores a ClassType and a label
 * string, variant 1 an expression and a type, and variant 2 a string and an expression in swapped
 * order. Every accessor switches on kind and casts first or second back to what that variant's
 * constructor stored, so assigning values of another type to these public fields leads to
 * ClassCastException.
 */
package nodes;

import descriptor2.ClassType;
import descriptor2.PrimitiveType;
import descriptor2.Type;

public class Operand extends BaseNode
{
    /**
     * toString reads slice 0-1 as the shared suffix, slices 1-23 and 23-24 for variant 2, and
     * slices 24-61 and 61-68 for variant 0. Variant 1 uses no entries.
     */
    private static short[] encoded = {18430, 18312, 18346, 18365, 18327, 18344, 18365, 18346, 18361, 18348, 18359, 18346, 18333, 18336, 18344, 18346, 18365, 18347, 18347, 18353, 18359, 18358, 18339, 23212, 17158, 17197, 17206, 17198, 17152, 17196, 17197, 17200, 17207, 17186, 17197, 17207, 17169, 17190, 17189, 17190, 17201, 17190, 17197, 17184, 17190, 17158, 17211, 17203, 17201, 17190, 17200, 17200, 17194, 17196, 17197, 17208, 17207, 17210, 17203, 17190, 17278, 22470, 22474, 22404, 22411, 22407, 22415, 22487};
    
    // Selects which of the three variants this node represents.
    public final int kind;
    
    /**
     * A ClassType in variant 0 and an Expression in variants 1 and 2.
     */
    public Object first;
    
    /**
     * The label String in variant 0, a Type in variant 1, and the operator String in variant 2.
     */
    public Object second;
    
    public Operand(final int pos, final Expression expression, final Type type) {
        super(pos);
        this.kind = 1;
        this.first = expression;
        this.second = type;
    }
    
    public Operand(final int pos, final ClassType type, final String label) {
        super(pos);
        this.kind = 0;
        this.first = type;
        this.second = label;
    }
    
    /**
     * The arguments are stored swapped: the string goes to second and the expression to first, the
     * slots where getChild and type() read them.
     */
    public Operand(final int pos, final String first, final Expression second) {
        super(pos);
        this.kind = 2;
        this.second = first;
        this.first = second;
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
    public String getLabel() {
        // Only variant 2 has a label. The other variants give the empty string, not null.
        switch (this.kind) {
            case 2: {
                return (String)this.second;
            }
            default: {
                return "";
            }
        }
    }
    
    @Override
    public void accept(final Visitor visitor) {
        // Variant 0 (a constant of an enum type) goes to visitOperandOne, variant 1 (instanceof) to
        // visitOperand, and the prefix operator to visitOperandKind, as the writers read them.
        switch (this.kind) {
            case 0: {
                visitor.visitOperandOne(this);
                break;
            }
            case 1: {
                visitor.visitOperand(this);
                break;
            }
            default: {
                visitor.visitOperandKind(this);
                break;
            }
        }
    }
    
    @Override
    public String getName() {
        // Only variant 0 exposes its string as a name; the others give the empty string.
        switch (this.kind) {
            case 0: {
                return (String)this.second;
            }
            default: {
                return "";
            }
        }
    }
    
    @Override
    public boolean isNullable() {
        // True only for variant 2.
        switch (this.kind) {
            case 2: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    @Override
    public Type type() {
        // Variant 1 is reported as BOOLEAN whatever Type it stores. Variant 2 reports the type of
        // the expression it wraps.
        switch (this.kind) {
            case 0: {
                return (ClassType) this.first;
            }
            case 1: {
                return PrimitiveType.BOOLEAN;
            }
            default: {
                return ((Expression)this.first).type();
            }
        }
    }
    
    @Override
    public Expression getChild() {
        // Variants 1 and 2 both keep their expression in first, so they share the same cast.
        switch (this.kind) {
            case 1: {
                return (Expression)this.first;
            }
            case 2: {
                return (Expression)this.first;
            }
            default: {
                return NullLiteral.INSTANCE;
            }
        }
    }
    
    @Override
    public ClassType getKind() {
        // Variants without a class type report ClassType.OBJECT.
        switch (this.kind) {
            case 0: {
                return (ClassType)this.first;
            }
            default: {
                return ClassType.OBJECT;
            }
        }
    }
    
    @Override
    public int kind() {
        // Maps variants to kind codes: variant 1 gives 8, variant 2 gives 2 and variant 0 gives 0.
        switch (this.kind) {
            case 1: {
                return 8;
            }
            case 2: {
                return 2;
            }
            default: {
                return 0;
            }
        }
    }
    
    @Override
    public String toString() {
        // Decoded once before the switch because both formatted variants end with it. Variant 1
        // falls back to the inherited toString.
        final String suffix = decode(0, 1, 18307);
        switch (this.kind) {
            case 0: {
                return decode(24, 61, 17219) + (ClassType)this.first + decode(61, 68, 22506) + (String)this.second + suffix;
            }
            case 2: {
                return decode(1, 23, 18392) + (String)this.second + decode(23, 24, 23180) + (Expression)this.first + suffix;
            }
            default: {
                return super.toString();
            }
        }
    }
}
