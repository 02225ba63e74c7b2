/*
 * Marks a back reference to a target item inside the flow graph. A non-terminal guard prints the
 * target's label, and a terminal one prints only a token. simplify checks a stack of frames, each
 * holding a node, an item and a set of flow nodes, and may swap a non-terminal guard for a new
 * terminal one. Matching compares only type and target. Listener, event, result and context hooks
 * do nothing, and setChildren adds just the guard itself.
 */
package app.ast2;

import app.listener.Listener;
import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import analysis.PrioritizedItem;
import analysis.Triple;
import app.access.AccessVisitor;
import traversal.TraversalListener;
import androidx.activity.result.d_2;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class CycleGuard extends BaseNode {
    private static short[] ENCODED = { 5442, 7279, 7295, 7272, 7276, 7270, 4892, 4876, 4891, 4895, 4885, 4958 };

    public final PrioritizedItem target;

    /**
     * Chooses the token written by apply and whether the target label is printed; simplify returns
     * a guard that already has it set unchanged.
     */
    public final boolean terminal;

    public CycleGuard(Coverage coverage, PrioritizedItem target, boolean terminal) {
        super(coverage);
        this.target = target;
        this.terminal = terminal;
    }

    // XOR-decodes the characters ENCODED[start..end) with the given mask.
    private static String decode(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED[start + i] ^ mask);
        return new String(chars);
    }

    @Override
    public void attachListener(TraversalListener listener) {
    }

    @Override
    public boolean matchesNode(ValueCursor cursor, Listener context) {
        // Matches only when the cursor's current node is a CycleGuard with an equal target; the
        // terminal flag is ignored, and the cursor advances only on a match.
        Node other = (Node) cursor.current();
        if (!(other instanceof CycleGuard))
            return false;
        CycleGuard o = (CycleGuard) other;
        if (!this.target.equals(o.target))
            return false;
        cursor.advance();
        return true;
    }

    @Override
    public void onEvent(AccessVisitor visitor) {
    }

    // Turns this guard into a terminal one when the frame on top of the stack already
    // covers every flow node of the older frame that refers to the same target.
    public CycleGuard simplify(Stack<Triple<Node, PrioritizedItem, Set<FlowNode>>> stack) {
        // A terminal guard, an empty stack, or a top frame whose item is this target itself leaves
        // the guard unchanged.
        if (this.terminal)
            return this;
        if (stack.isEmpty())
            return this;
        Triple<Node, PrioritizedItem, Set<FlowNode>> top = stack.peek();
        if (top.y == this.target)
            return this;
        // Scans from the second-from-top frame down, so the nearest older frame with the same
        // target decides.
        for (int i = stack.size() - 2; i >= 0; i--) {
            Triple<Node, PrioritizedItem, Set<FlowNode>> triple = stack.get(i);
            if (triple.y == this.target) {
                Set<FlowNode> sourceSet = (Set) top.z;
                Set<FlowNode> targetSet = (Set) triple.z;
                if (!sourceSet.containsAll(targetSet))
                    return this;
                // Example: stack [(n, T, {a}), (m, U, {a,b})] with target T: the top is U, frame 0
                // holds T, and {a,b} contains {a}, so T.useCount drops by one and a terminal guard
                // for U is returned.
                this.target.useCount--;
                // A new object is returned, targeting the top frame's item rather than this
                // target; this guard itself is not changed.
                return new CycleGuard(this.context, top.y, true);
            }
        }
        return this;
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        // A decoded suffix; the non-terminal branch puts the target label in front of it.
        String text = decode(0, 1, 5497);
        CodeWriter line;
        if (this.terminal) {
            line = builder.writeToken(decode(1, 6, 7181));
        } else {
            line = builder.writeToken(decode(6, 12, 4990));
            text = this.target.label() + text;
        }
        line.write(text);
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
        list.add(this);
    }

    @Override
    public void restoreContext(Visitor visitor, NodeStack stack) {
    }
}
