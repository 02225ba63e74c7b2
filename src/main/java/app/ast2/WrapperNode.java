/*
 * Node that prints a header, a list of child types and a label, then delegates to a body flow
 * node. Listeners, results and visitor context all pass through to the body. Visibility depends on
 * whether the body is structured. Matching accepts any WrapperNode, and equality uses the label
 * only.
 */
package app.ast2;

import app.listener.Listener;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.MemberType;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import app.typemodel.ClassType;
import analysis.PrioritizedItem;
import app.event.Event;
import app.access.AccessVisitor;
import app.model.TypeMembers;
import traversal.TraversalListener;
import androidx.activity.result.d_2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class WrapperNode extends BaseNode {
    private static short[] ENCODED = { 7684, 7686, 7699, 7684, 7695, 7751, 7214, 5439, 5475, 5439, 8351, 1966, 1959 };
    /**
     * Holds a new ArrayList copy of the collection passed in, or null when null was passed.
     */
    public final List<ClassType> children;
    public final FlowNode body;
    public final MemberType label;

    /**
     * Stored by the constructor and not read elsewhere in this class.
     */
    public final Set<PrioritizedItem> refs;

    // XOR-decodes the characters ENCODED[start..end) with the given mask.
    private static String decode(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED[start + i] ^ mask);
        return new String(chars);
    }

    public WrapperNode(Collection<ClassType> children, FlowNode body, MemberType label, Set<PrioritizedItem> refs) {
        super(Coverage.UNKNOWN);
        this.children = (children == null ? null : new ArrayList(children));
        this.body = body;
        this.label = label;
        this.refs = refs;
    }

    @Override
    public void setHandler(MemberType handler, TypeMembers<Node> members) {
    }

    @Override
    public boolean isVisible() {
        // Visible exactly when the body reports itself structured.
        return this.body.isStructured();
    }

    @Override
    public void attachListener(TraversalListener listener) {
        // An Event label is handled against the owner before the body is accepted; other label
        // types skip that step.
        MemberType l = this.label;
        if ((l instanceof Event))
            listener.handle((Event) l, this.owner, null);
        listener.accept(this.body);
    }

    @Override
    public boolean matchesNode(ValueCursor cursor, Listener context) {
        // Any WrapperNode matches; children, body and label are not compared, and the cursor
        // advances on a match.
        Node n = (Node) cursor.current();
        if (!(n instanceof WrapperNode))
            return false;
        WrapperNode other = (WrapperNode) n;
        cursor.advance();
        return true;
    }

    @Override
    public List<MemberType> getChildren() {
        // Always a one-element list holding the label, even when the label is null.
        return Arrays.asList(new MemberType[] { this.label });
    }

    @Override
    public void onEvent(AccessVisitor visitor) {
        // Reports the end of the owning flow node to the visitor.
        visitor.onEnd(this.owner);
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        builder.writeToken(decode(0, 6, 7783)).write(decode(6, 7, 7174));
        boolean first = true;
        // The first flag puts the decoded separator only between children, so [a, b, c] prints as
        // a, separator, b, separator, c.
        for (ClassType c : this.children) {
            if (!first)
                builder.write(decode(7, 10, 5407));
            builder.writeNode(c);
            first = false;
        }
        // The label is written after the children, and the body follows from its own apply.
        builder.write(decode(10, 11, 8383)).apply(this.label).append(decode(11, 13, 1927));
        this.body.apply(builder);
        return builder;
    }

    @Override
    public Coverage getCoverage() {
        return this.context;
    }

    @Override
    public void setChildren(List<Node> list) {
        list.add(this);
        // Adds itself first, then the body's nodes.
        this.body.addChildren(list);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact class, so subclasses are never equal to a WrapperNode.
        if ((o == null) || (WrapperNode.class != o.getClass()))
            return false;
        WrapperNode that = (WrapperNode) o;
        // Only the labels are compared, with two null labels counting as equal; children, body and
        // refs are ignored.
        return this.label != null ? this.label.equals(that.label) : that.label == null;
    }

    @Override
    public void onResult(d_2 writer) {
        // The children always go to the writer; the body is reached only when writer.B() returns
        // true.
        writer.w(this.children);
        boolean b = writer.B();
        if (!b)
            return;
        this.body.onResult(writer);
    }

    @Override
    public void restoreContext(Visitor visitor, NodeStack stack) {
        // Visitor context is restored through the body only.
        this.body.applyVisitor(visitor, stack);
    }
}
