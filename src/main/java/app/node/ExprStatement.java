/*
 * The loop node of the syntax tree. getChildNodes returns the condition, then the body, skipping
 * whichever is null, and render writes the pseudo-syntax loop form. JavaWriter reads the same two
 * fields to write a real while or do-while.
 */
package app.node;

import app.codec2.Emitter;

import java.util.ArrayList;
import java.util.List;

/**
 * A loop of the bytecode syntax tree: its condition (null for a loop without one, left by break)
 * and its body.
 */
public final class ExprStatement extends Node {

    /** The loop condition; null when the loop runs until a break. */
    public SyntaxNode expression;

    /** The loop body. */
    public CompositeNode body;

    public ExprStatement() {
    }

    public ExprStatement(SyntaxNode expression, CompositeNode body) {
        this.expression = expression;
        this.body = body;
    }

    @Override
    public List<Node> getChildNodes() {
        // A capacity of 2 fits the condition and the body; the list is built fresh on each call,
        // so changing it does not touch the node.
        List<Node> children = new ArrayList<>(2);
        if (expression != null) {
            children.add(expression);
        }
        if (body != null) {
            children.add(body);
        }
        return children;
    }

    /** loop (condition) { body }, or loop { body } without a condition. */
    @Override
    public void render(Emitter emitter) {
        emitter.append("loop");
        if (expression != null) {
            emitter.append(" (");
            expression.render(emitter);
            emitter.append(")");
        }
        // The body is indented one level between the braces, and no newline follows the closing
        // brace, which leaves that to the caller.
        emitter.append(" {");
        emitter.newLine();
        emitter.indent();
        if (body != null) {
            body.render(emitter);
        }
        emitter.dedent();
        emitter.append("}");
    }
}
