/*
 * Leaf flow payload for a repeated body, holding the body type, the target item that must follow
 * it, and a greedy flag. createChild checks the item. It may rewrite a trailing SequenceNode in
 * the flow node's SequenceNode2 payload into a SequenceNode3, then returns a TreeStep built from
 * the body, flow node, item and flag. apply prints the body on one line between decoded fragments.
 */
package app.ast2;

import app.coverage.Coverage;
import app.coverage.Coverable;
import app.config.LoadException;
import app.graph3.Node;
import app.model.ClassType;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import java.util.List;
import java.util.Vector;

public class RepeatNode extends LeafNode {
    private static short[] ENCODED = {
            2198, 2198, 2204, 2255, 2251, 2261, 2248, 2271, 2260, 2204, 2196, 7307,
            524, 567, 554, 557, 555, 556, 570, 557, 556, 555, 572, 573, 633, 554, 558, 560, 557, 570, 561, 633, 571, 572, 560, 567, 574, 633, 568, 554,
            562, 572, 573, 633, 557, 566, 633, 570, 565, 568, 560, 564, 633, 558, 555, 566, 567, 574, 633, 571, 565, 566, 570, 562, 631, 633, 514, 3681, 3680,
            3708, 3681, 6401 };

    public ClassType body;

    public final PrioritizedItem target;
    /**
     * Passed unchanged to the TreeStep.
     */
    public boolean greedy;

    // XOR-decodes the characters ENCODED[start..end) with the given mask.
    private static String decode(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED[start + i] ^ mask);
        return new String(chars);
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        return builder.write(decode(0, 11, 2236)).apply(this.body).append(decode(11, 12, 7330)).endLine();
    }

    @Override
    public void onResult(d_2 writer) {
        // A null body adds nothing to the writer.
        if (this.body != null)
            this.body.onResult(writer);
    }

    @Override
    public Coverage getCoverage() {
        Coverable[] array = { this.body };
        // Combines this node's coverage with the body's.
        return Coverage.factory.combine(this, array);
    }

    public RepeatNode(Coverage coverage, ClassType body, PrioritizedItem target, boolean greedy) {
        super(coverage);
        this.body = body;
        this.target = target;
        this.greedy = greedy;
    }

    @Override
    public Node createChild(FlowNode phi, PrioritizedItem next, Vector<PrioritizedItem> state) {
        // Identity check; the error message includes both items through String.valueOf, so a null
        // item prints as null rather than failing.
        if (next != this.target)
            throw new LoadException(
                    decode(12, 67, 601) + String.valueOf(next) + decode(67, 71, 3649) + String.valueOf(this.target) + decode(71, 72, 6492));
        // Only a SequenceNode2 payload is examined; get(size - 1) needs at least one item, and an
        // empty list throws IndexOutOfBoundsException.
        if ((phi.payload instanceof SequenceNode2)) {
            SequenceNode2 sequence = (SequenceNode2) phi.payload;
            List<FlowNode> seq2 = sequence.items;
            FlowNode last = (FlowNode) seq2.get(seq2.size() - 1);
            // A trailing SequenceNode is replaced by an equivalent SequenceNode3 with an empty operand.
            if ((last.payload instanceof SequenceNode)) {
                SequenceNode tail = (SequenceNode) last.payload;
                // Keeps the tail's parts, separator and target. The new operand is a fresh
                // FlowNode at the tail owner's context.insertAfter(), with its labels and an empty
                // SequenceNode2.
                SequenceNode3 seq3 = new SequenceNode3(Coverage.ABSENT, tail.parts, tail.separator,
                        new FlowNode(tail.owner.context.insertAfter(), tail.owner.labels, SequenceNode2.emptyOf(false)),
                        tail.tail);
                last.payload = seq3;
                // The replacement is stored in the same flow node and then given that node as
                // owner, so links to last stay valid.
                seq3.setOwner(last);
            }
        }
        // Built even when no rewrite happened.
        return new TreeStep(this.context, this.body, phi, next, this.greedy);
    }
}
