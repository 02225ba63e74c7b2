/*
 * Leaf flow payload holding a body type and the item that ends it. createChild accepts only that
 * item and wraps the given flow node in an OptionalStep carrying the body. apply writes the body
 * between decoded fragments on one line. onResult and coverage both go through the body.
 */
package app.ast2;

import app.coverage.Coverage;
import app.coverage.Coverable;
import app.graph3.Node;
import app.model.ClassType;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import java.util.Vector;

public class OptionalNode extends LeafNode {
    private static short[] ENCODED = {
            7407, 7407, 7397, 7350, 7356, 7339, 7334, 7341, 7351, 7338, 7339, 7340, 7359, 7328, 7329, 7397, 7405,
            5864,
            11641, 11643, 11642, 11645, 11616, 11643, 11622, 11633, 11628, 11645, 11616, 11540, 11591, 11584, 11605, 11584, 11601, 11609, 11601, 11610, 11584, 11540, 11607, 11608, 11605, 11613, 11609, 11613, 11610, 11603, 11540, 11587, 11590, 11611, 11610, 11603, 11540, 11606, 11608, 11611, 11607, 11615 };

    /**
     * Read without null checks by apply, onResult, getCoverage and the OptionalStep.
     */
    public ClassType body;

    public PrioritizedItem target;

    // XOR-decodes the characters ENCODED[start..end) with the given mask.
    private static String decode(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED[start + i] ^ mask);
        return new String(chars);
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        // Single line: decoded prefix, body, one decoded character, then endLine.
        return builder.write(decode(0, 17, 7365)).apply(this.body).append(decode(17, 18, 5825)).endLine();
    }

    @Override
    public void onResult(d_2 writer) {
        this.body.onResult(writer);
    }

    @Override
    public Coverage getCoverage() {
        Coverable[] array = { this.body };
        return Coverage.factory.combine(this, array);
    }

    public OptionalNode(Coverage coverage, ClassType body, PrioritizedItem target) {
        super(coverage);
        this.body = body;
        this.target = target;
    }

    @Override
    public Node createChild(FlowNode phi, PrioritizedItem next, Vector<PrioritizedItem> state) {
        // Identity comparison; any other item throws a RuntimeException.
        if (next != this.target)
            throw new RuntimeException(decode(18, 60, 11572));
        // The state vector is not used; only the body and the flow node go into the step.
        return new OptionalStep(this.context, this.body, phi);
    }
}
