/*
 * Leaf flow payload that writes a decoded prefix followed by its owner's first successor's context
 * text, then a separator. ChoiceNode creates one and links it to the failure node, which supplies
 * that text.
 */
package app.ast2;

import app.coverage.Coverage;
import app.tree7.FlowNode;
import app.output.CodeWriter;
import androidx.activity.result.a_2;
import androidx.activity.result.d_2;

public class TemplateSuffix extends LeafNode {
    private static short[] ENCODED = { 1005, 1005, 999, 896, 904, 915, 904, 999 };

    public TemplateSuffix(Coverage coverage) {
        super(coverage);
    }

    // XOR-decodes the characters ENCODED[start..end) with the given mask.
    private static String decode(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED[start + i] ^ mask);
        return new String(chars);
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        // Requires an owner with at least one successor, whose first successor must be a FlowNode.
        String id = ((FlowNode) this.owner.successors.get(0)).context.toString();
        String content = a_2.a(decode(0, 8, 967)).append(id).toString();
        // Ends with a separator rather than endLine.
        return builder.write(content).writeSeparator();
    }

    @Override
    public void onResult(d_2 writer) {
    }

    @Override
    public Coverage getCoverage() {
        return this.context;
    }
}
