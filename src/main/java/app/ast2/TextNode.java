/*
 * Flow node that writes fixed text taken from a ClassType. It can be built from a plain string or
 * from a ClassType directly. It is always ready, and has no children, listeners, events or result
 * output. apply writes the content's string form as is.
 */
package app.ast2;

import app.coverage.Coverage;
import app.expr.ConstantNode;
import app.fold.Literal;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.ClassType;
import app.output.CodeWriter;
import app.access.AccessVisitor;
import traversal.TraversalListener;
import androidx.activity.result.d_2;
import java.util.List;

public class TextNode extends BaseNode {
    /**
     * Shared instance built from an empty text.
     */
    public static final TextNode EMPTY = new TextNode("");

    public ClassType content;

    public TextNode(String text) {
        super(Coverage.UNKNOWN);
        // Wraps the string in a ConstantNode of a string literal, so both constructors store a
        // ClassType.
        this.content = new ConstantNode(Literal.ofString(text));

    }

    public TextNode(ClassType content) {
        super(Coverage.UNKNOWN);
        this.content = content;
    }

    @Override
    public void attachListener(TraversalListener listener) {
    }

    @Override
    public boolean isReady() {
        // Always true; nothing has to be resolved before writing.
        return true;
    }

    @Override
    public void onEvent(AccessVisitor visitor) {
    }

    @Override
    public CodeWriter apply(CodeWriter builder) {
        String content = this.content.toString();
        // Only non-empty text is written, with no separator or line end added.
        if (content.length() > 0)
            builder.write(content);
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
    }

    @Override
    public void restoreContext(Visitor visitor, NodeStack stack) {
    }
}
