/*
 * Expression that wraps an owner type. type() does not return the owner; it returns
 * ClassType.commonTypeO with the owner applied as a type argument, computed once in the
 * constructor. depth() returns the stored index, kind() is 0, visitors receive the node through
 * visitValue, and toString shows the owner between decoded strings.
 */
package nodes;

import descriptor2.ClassType;
import descriptor2.Type;

public class ValueNode implements Expression {
    private static short[] encoded = { 18800, 18781, 18772, 18753, 18806, 18753, 18754, 18753, 18774, 18753, 18762, 18759, 18753, 18784, 18763, 18768, 18791, 18760, 18757, 18775, 18775, 18785, 18780, 18772, 18774,
                         18753, 18775, 18775, 18765, 18763, 18762, 18783, 16413 };
    public int index;
    public Type owner;
    /**
     * Only the constructors compute this field. Assigning owner afterwards does not update it, so
     * type() and toString can then refer to different types.
     */
    public Type resolved;

    public ValueNode(int index, Type owner) {
        this.index = index;
        this.owner = owner;
        this.resolved = ClassType.commonTypeO.withTypeArgument(owner);
    }

    /**
     * index stays at Java's default of 0, so depth() returns 0.
     */
    public ValueNode(Type owner) {
        this.owner = owner;
        this.resolved = ClassType.commonTypeO.withTypeArgument(owner);
    }

    // XOR-decodes the slice [index, end) of the encoded table
    private static String decode(int index, int end, int key) {
        char[] chars = new char[end - index];
        for (int c = 0; c < (end - index); c++)
            chars[c] = (char)(encoded[index + c] ^ key);
        return new String(chars);
    }

    @Override
    public int kind() {
        return 0;
    }

    @Override
    public void accept(Visitor v) {
        v.visitValue(this);
    }

    @Override
    public Type type() {
        return resolved;
    }

    @Override
    public int depth() {
        return index;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 32, 18724));
        sb.append(owner);
        sb.append(decode(32, 33, 16480));
        return sb.toString();
    }
}
