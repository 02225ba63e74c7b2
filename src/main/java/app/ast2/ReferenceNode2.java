/*
 * Value node whose value is a target item, with a terminal flag that controls how it is printed.
 * apply writes a token and, when not terminal, the target label before a decoded suffix. Listener,
 * event and result hooks do nothing, and setChildren adds just the node itself.
 */
package app.ast2;

import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.output.CodeWriter;
import analysis.PrioritizedItem;
import app.access.AccessVisitor;
import traversal.TraversalListener;
import androidx.activity.result.d_2;
import java.util.List;

public class ReferenceNode2 extends ValueNode {
    private static short[] ENCODED = { 2536, 7206, 7210, 7211, 7217, 7212, 7211, 7216, 7200, 1653, 1657, 1656, 1634, 1663, 1656, 1635, 1651, 1590 };
    /**
     * Returned by getValue; it is the node's whole value.
     */
    public final PrioritizedItem target;

    /**
     * Selects between the two decoded tokens in apply; when true, the label is left out.
     */
    public final boolean terminal;

    // XOR-decodes the characters ENCODED[start..end) with the given mask.
    private static String decode(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED[start + i] ^ mask);
        return new String(chars);
    }

    public ReferenceNode2(Coverage coverage, PrioritizedItem target, boolean terminal) {
        super(coverage);
        this.target = target;
        this.terminal = terminal;
    }

    @Override
    public void attachListener(TraversalListener listener) {
    }

    @Override
    public PrioritizedItem getValue() {
        return this.target;
    }

    @Override
    public void onEvent(AccessVisitor visitor) {
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        // Starts as the decoded suffix; the non-terminal branch puts the target label in front of
        // it.
        String text = decode(0, 1, 2515);
        CodeWriter line;
        if (this.terminal) {
            line = builder.writeToken(decode(1, 9, 7237));
        } else {
            line = builder.writeToken(decode(9, 18, 1558));
            text = this.target.label() + text;
        }
        line.write(text);
        // The separator follows in both branches.
        builder.writeSeparator();
        return builder;
    }

    @Override
    public void onResult(d_2 writer) {
    }

    @Override
    public Coverage getCoverage() {
        return this.context;
    }

    @Override
    public void setChildren(List<Node> list) {

        // A leaf: it contributes itself and nothing below it.
        list.add(this);
    }

    @Override
    public void restoreContext(Visitor visitor, NodeStack stack) {
    }
}
