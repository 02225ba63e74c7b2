/*
 * Holds a fallback expression and two marker items, entry and exit, and turns them into a
 * FieldStep while the flow graph is built. When createChild sees entry and there is no exit, it
 * builds the FieldStep at once. Otherwise it stores the current flow node in pendingTarget,
 * returns itself, and builds the FieldStep later when exit arrives. apply writes the fallback
 * line, then the pending target if one has been stored. Entry must reach createChild before exit,
 * or exit throws a LoadException.
 */
package app.ast2;

import app.coverage.Coverage;
import app.coverage.Coverable;
import app.expr.Expression;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import app.config.LoadException;
import app.config.Maybe;
import analysis.Checks;
import analysis.PrioritizedItem;
import analysis.Script;
import app.graph3.Node;
import androidx.activity.result.a_2;
import androidx.activity.result.d_2;
import java.util.LinkedList;
import java.util.Vector;

public class ChoiceNode extends LeafNode {
    /**
     * Character table read only through decode, with each slice decoded under its own mask.
     */
    private static short[] ENCODED = {
            5783, 5783, 5789, 5844, 5851, 5789, 5781, 2759, 2766, 2697, 2689, 2714, 2689, 2766,
            12149, 12115, 12120, 12104, 12111, 12102, 12033, 12117, 12110, 12033, 12115, 12100, 12108, 12110, 12119, 12100, 12033, 12109, 12096, 12114, 12117, 12033, 12102, 12110, 12117, 12110,
            12045, 12033, 12099, 12116, 12117, 12033, 12114, 12117, 12096, 12117, 12100, 12108, 12100, 12111, 12117, 12033, 12104, 12114, 12111, 12038, 12117, 12033, 12096, 12033, 12099, 12109, 12110, 12098, 12106, 12032,
            5377, 5431, 5414, 5490, 5431, 5438, 5409, 5431, 5490, 5424, 5438, 5437, 5425, 5433, 5490, 5424, 5431, 5428, 5437, 5408, 5431, 5490, 5409, 5431, 5414, 5414, 5435, 5436, 5429, 5490, 5403, 5396, 5490, 5424, 5438, 5437, 5425, 5433 };

    /**
     * Compared by identity in createChild; its arrival opens the choice.
     */
    public PrioritizedItem entry;

    /**
     * Closing item; when null, the choice closes as soon as entry is reached.
     */
    public PrioritizedItem exit;
    public Expression fallback;
    /**
     * Set by createChild at entry when exit is non-null, and read at exit and by apply; it stays
     * null until then.
     */
    public FlowNode pendingTarget;

    // XOR-decodes the characters ENCODED[start..end) with the given mask.
    private static String decode(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED[start + i] ^ mask);
        return new String(chars);
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        // The fallback is written straight after a decoded prefix on the same line.
        CodeWriter line = builder.write(decode(0, 7, 5821)).apply(this.fallback);
        // Requires the owning flow node to have at least two successors, and its second one must
        // be a FlowNode; its context text labels the line.
        String id = ((FlowNode) this.owner.successors.get(1)).context.toString();
        String content = a_2.a(decode(7, 14, 2798)).append(id).toString();
        line.write(content).writeSeparator();
        // Null until createChild has handled entry with a non-null exit, so before that only the
        // main line is written.
        FlowNode ref = this.pendingTarget;
        if (ref != null)
            builder.apply(ref);
        return builder;
    }

    @Override
    public void onResult(d_2 writer) {
        // A null fallback adds nothing to the writer.
        if (this.fallback != null)
            this.fallback.onResult(writer);
    }

    @Override
    public Coverage getCoverage() {
        // The result combines this node's coverage with the fallback's.
        Coverable[] array = { this.fallback };
        return Coverage.factory.combine(this, array);
    }

    public ChoiceNode(Coverage coverage, Expression fallback, PrioritizedItem entry, PrioritizedItem exit) {
        super(coverage);
        this.fallback = fallback;
        this.entry = entry;
        this.exit = exit;
    }

    @Override
    public Node createChild(FlowNode phi, PrioritizedItem next, Vector<PrioritizedItem> state) {
        FlowNode linear = phi;
        // Items are matched by identity, so an equal but distinct item falls through to the exit
        // check or to null.
        if (next == this.entry)
            if (this.exit == null) {
                // No exit item: route the second successor through a new sequence node.
                FlowNode exceptionNode = new FlowNode(new TemplateSuffix(Coverage.ABSENT));
                // The failure node and the new node are linked in both directions;
                // TemplateSuffix.apply reads successor 0, so this link is the label it prints.
                FlowNode failure = (FlowNode) this.owner.successors.get(1);
                exceptionNode.successors.add(failure);
                failure.predecessors.add(exceptionNode);
                LinkedList<FlowNode> seq = new LinkedList<>();
                seq.add(exceptionNode);
                // The one-item sequence becomes the payload of tryNode, which FieldStep receives
                // as its second flow node, with linear as its first.
                SequenceNode2 sequence = new SequenceNode2(seq, true);
                FlowNode tryNode = new FlowNode(sequence);
                return new FieldStep(this.context, this.fallback.toListWrap().simplify(), linear, tryNode);
            } else {
                // Defers the step until exit, remembering where the choice started.
                this.pendingTarget = linear;
                return this;
            }
        if (next == this.exit) {
            // Exit arriving before entry is a load error.
            if (this.pendingTarget == null)
                throw new LoadException(decode(70, 108, 5458));
            // For inline owners the stored node must hold a SequenceNode2; a trailing
            // TemplateSuffix in it has its comment cleared.
            if (this.entry.owner == Script.INLINE) {
                Node node = this.pendingTarget.payload;
                if (!(node instanceof SequenceNode2))
                    throw new LoadException(decode(14, 70, 12065));
                SequenceNode2 seq = (SequenceNode2) node;
                if ((seq.items.getLast().payload instanceof TemplateSuffix))
                    seq.items.getLast().setComment("");
            }
            // Defaults to the current node, but if its SequenceNode2 payload has an optional value
            // whose payload is a FieldStep, that node becomes the predecessor instead.
            FlowNode predecessor = linear;
            Node node = predecessor.payload;
            if ((node instanceof SequenceNode2)) {
                Maybe pred = ((SequenceNode2) node).getOptionalValue();
                if (pred.present) {
                    FlowNode next2 = (FlowNode) pred.value;
                    if ((next2.payload instanceof FieldStep))
                        predecessor = next2;
                }
            }
            return new FieldStep(this.context, this.fallback.toListWrap().simplify(), this.pendingTarget, predecessor);
        }
        // Any item other than entry or exit produces no child.
        return null;
    }
}
