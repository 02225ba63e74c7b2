package nodes;

import descriptor2.ClassType;
import descriptor2.PrimitiveType;

/**
 * Label of type VOID that also keeps the node it is scoped in.
 */
public class ScopeNode extends Label {
    private static short[] encoded = { 24195, 24229, 24224, 24245, 24226, 24211, 24255, 24254, 24227, 24228, 24226, 24229, 24243, 24228, 24255, 24226, 24217, 24254, 24230, 24255, 24243, 24241, 24228, 24249, 24255,
                         24254, 24213, 24232, 24224, 24226, 24245, 24227, 24227, 24249, 24255, 24254, 24235, 24243, 24241, 24252, 24252, 24304, 24227, 24229, 24224, 24245, 24226, 24312, 29447, 29523 };
    public ExprNode scope;

    public ScopeNode(int index, ClassType owner, String name, ExprNode parent) {
        // The type is always PrimitiveType.VOID, regardless of owner or name.
        super(index, PrimitiveType.VOID, owner, name);
        this.scope = parent;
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
        return 1;
    }

    @Override
    public void accept(Visitor v) {
        v.visitLambda(this);
    }

    @Override
    public boolean isScoped() {
        return true;
    }

    @Override
    public ExprNode getScope() {
        // Returns the parent exactly as passed, even if null.
        return scope;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(decode(0, 48, 24272));
        // text is inherited from Label.
        sb.append(text);
        sb.append(decode(48, 50, 29486));
        return sb.toString();
    }
}
