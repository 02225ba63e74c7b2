/*
 * Unary flow node with a list of child types, an optional wrapper type, a target item and an
 * inverted flag, followed by an operand flow node. The constructor narrows constant children to
 * the wrapper's type when that type is inferred. apply writes each child as a token entry, then
 * the operand. Matching compares children and target only. setChildren adds the node and then the
 * operand's children.
 */
package app.ast2;

import app.listener.Listener;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.model.MemberType;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import analysis.PrioritizedItem;
import app.typemodel.ColumnRef;
import app.expr.RefNode;
import app.expr.ConstantNode;
import app.typeref.TypeRef;
import app.binding.StaticFieldRef;
import app.access.AccessVisitor;
import traversal.TraversalListener;
import androidx.activity.result.d_2;
import java.util.List;

public class SequenceNode3 extends UnaryNode {
    private static short[] ENCODED = {
            2782, 2756, 5563, 5562, 5561, 5566, 5546, 5555, 5547,
            9395, 9393, 9379, 9397, 9456 };
    /**
     * Stored as given, not copied; order matters for matching and printing.
     */
    public List<ClassType> children;
    /**
     * May be null; onResult then skips the type.
     */
    public final TypeRef wrapper;
    public final PrioritizedItem target;
    /**
     * Only affects apply, where it allows references to static fields to be printed as fields.
     */
    public final boolean inverted;

    public SequenceNode3(Coverage coverage, List<ClassType> children, TypeRef wrapper, FlowNode operand,
            PrioritizedItem target, boolean inverted) {
        super(coverage, operand);
        this.target = target;
        this.inverted = inverted;
        this.wrapper = wrapper;
        // Narrowing applies only when the wrapper is non-null and its type is ColumnRef.INFERRED;
        // only ConstantNode children are changed, each narrowed to that type.
        if ((wrapper != null) && (wrapper.getType() == ColumnRef.INFERRED))
            for (ClassType ref : children)
                if ((ref instanceof ConstantNode))
                    ((ConstantNode) ref).value.typeInfo.narrow(wrapper.getType());
        this.children = children;
    }

    public SequenceNode3(Coverage context, List<ClassType> children, TypeRef wrapper,
            FlowNode operand, PrioritizedItem target) {
        // Convenience form with inverted set to false.
        this(context, children, wrapper, operand, target, false);
    }

    // XOR-decodes the characters ENCODED[start..end) with the given mask.
    private static String decode(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED[start + i] ^ mask);
        return new String(chars);
    }

    @Override
    public boolean matchesNode(ValueCursor cursor, Listener context) {
        Node other = (Node) cursor.current();
        if (!(other instanceof SequenceNode3))
            return false;
        SequenceNode3 o = (SequenceNode3) other;
        // List equality is order-sensitive; wrapper and inverted are not compared.
        if (!this.children.equals(o.children))
            return false;
        if (!this.target.equals(o.target))
            return false;
        cursor.advance();
        return true;
    }

    @Override
    public void onEvent(AccessVisitor visitor) {
    }

    @Override
    public void attachListener(TraversalListener listener) {
        // Every child gets the listener as its enclosing one before the operand is accepted.
        for (ClassType child : this.children)
            child.setEnclosing(listener);
        listener.accept(this.operand);
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        // With no children, one decoded token and the suffix are written instead of entries.
        if (this.children.isEmpty()) {
            String sep = decode(0, 2, 2788);
            builder.writeToken(decode(2, 9, 5599)).write(sep);
        } else {
            int s = this.children.size();
            int lastIndex = s - 1;
            // Each entry is a token, the child and the suffix; separators go only between entries,
            // so three children get separators after indexes 0 and 1.
            for (int i = 0; i < s; i++) {
                ClassType value = this.children.get(i);
                String suffix = decode(0, 2, 2788);
                String content = decode(9, 14, 9424);
                // Needs both inverted mode and a RefNode child; the field form is used only if
                // that ref is a StaticFieldRef.
                boolean canInvert = (this.inverted) && (((value instanceof RefNode)));
                // In inverted mode a reference to a method is written as a member, not as a node.
                StaticFieldRef mv = null;
                if (canInvert) {
                    MemberType member = ((RefNode) value).ref;
                    if (member instanceof StaticFieldRef)
                        mv = (StaticFieldRef) member;
                }
                if (mv != null) {
                    // Writes the field's name and declaring type with flags true, false, false in
                    // place of applying the node.
                    builder.writeToken(content).writeField(mv.getName(), mv.getDeclaringType(), true, false, false).append(suffix);
                } else
                    builder.writeToken(content).apply(value).append(suffix);
                if (i != lastIndex)
                    builder.writeSeparator();
            }
        }
        // The operand is written after the children in both branches.
        this.operand.apply(builder);
        return builder;
    }

    @Override
    public void onResult(d_2 writer) {
        // Order: the wrapper type if present, then the children, then the UnaryNode handling.
        if (this.wrapper != null)
            writer.x(this.wrapper.getType());
        writer.y(this.children);
        super.onResult(writer);
    }

    @Override
    public Coverage getCoverage() {
        return this.context;
    }

    @Override
    public void setChildren(List<Node> list) {
        list.add(this);
        // The node itself comes first, then whatever its operand adds.
        this.operand.addChildren(list);
    }
}
