/*
 * Leaf flow payload that pairs a target item with a guard member and an optional exit type.
 * createChild accepts only its target and turns the given flow node into a GuardStep. apply writes
 * a single line with the guard and the exit between decoded fragments.
 */
package app.ast2;

import app.coverage.Coverage;
import app.coverage.Coverable;
import app.graph3.Node;
import app.model.ClassType;
import app.model.MemberType;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import java.util.Vector;

public class GuardNode extends LeafNode {
    private static short[] ENCODED = {
            4424, 4424, 4418, 4356, 4365, 4368, 4418, 4426, 5318, 5340, 5318, 5789,
            4186, 4211, 4206, 4181, 4200, 4217, 4206, 4156, 4207, 4200, 4221, 4200, 4217, 4209, 4217, 4210, 4200, 4156, 4223, 4208, 4221, 4213, 4209, 4213, 4210, 4219, 4156, 4203, 4206, 4211, 4210, 4219, 4156, 4222, 4208, 4211, 4223, 4215 };

    public PrioritizedItem target;

    /**
     * Used without a null check in onResult and in the GuardStep.
     */
    public MemberType guard;
    /**
     * May be null; onResult skips it in that case.
     */
    public ClassType exit;

    // XOR-decodes the characters ENCODED[start..end) with the given mask.
    private static String decode(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED[start + i] ^ mask);
        return new String(chars);
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        // Writes the whole node on one line, ending with endLine.
        return builder.write(decode(0, 8, 4450)).apply(this.guard).write(decode(8, 11, 5350)).apply(this.exit)
                .append(decode(11, 12, 5812)).endLine();
    }

    @Override
    public void onResult(d_2 writer) {
        this.guard.onResult(writer);
        if (this.exit != null)
            this.exit.onResult(writer);
    }

    @Override
    public Coverage getCoverage() {
        // Only the exit's coverage is combined with this node's; the guard's is not included.
        Coverable[] array = { this.exit };
        return Coverage.factory.combine(this, array);
    }

    public GuardNode(Coverage coverage, PrioritizedItem target, MemberType guard, ClassType exit) {
        super(coverage);
        this.target = target;
        this.guard = guard;
        this.exit = exit;
    }

    @Override
    public Node createChild(FlowNode next, PrioritizedItem successor, Vector<PrioritizedItem> parent) {
        // Checked by identity; any other item throws a RuntimeException.
        if (successor != this.target)
            throw new RuntimeException(decode(12, 50, 4124));
        // The loop-exit check on the flow node runs before the GuardStep is created with it.
        next.checkLoopExit(successor);
        return new GuardStep(this.context, successor, this.guard, this.exit, next);
    }
}
