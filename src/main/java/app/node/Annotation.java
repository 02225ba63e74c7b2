/*
 * A lambda node that renders as its parameter list followed by its body, and exposes only the body
 * as a child, so tree walks reach the statements but never the parameters. parameters is a final
 * list that callers fill in place, while body may stay null.
 */
package app.node;

import app.codec2.Emitter;
import app.types.MethodType;
import app.types.TypeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A lambda in the bytecode syntax tree: its parameters (variables), its body (a block) and the
 * method it implements. It hangs in a SyntaxNode's value and is listed among that node's children.
 */
public final class Annotation extends Node {

    /** The lambda's parameters, in order. */
    public final List<ReferenceInfo> parameters = new ArrayList<>();

    /** The body; null until it is built. */
    public CompositeNode body;

    /** The functional-interface method the lambda implements, when known. */
    public MethodType method;

    /** The functional interface type, when known. */
    public TypeNode functionType;

    public Annotation() {
    }

    public Annotation(CompositeNode body) {
        this.body = body;
    }

    @Override
    public List<Node> getChildNodes() {
        // Both lists are unmodifiable, so callers cannot add children through this view.
        return body == null ? Collections.emptyList() : Collections.singletonList(body);
    }

    /** (a, b) -> then the body. */
    @Override
    public void render(Emitter emitter) {
        emitter.writeChar('(');
        for (int i = 0; i < parameters.size(); i++) {
            if (i != 0) {
                emitter.append(", ");
            }
            ReferenceInfo parameter = parameters.get(i);
            // Each parameter is written by its title and linked to its ReferenceInfo through
            // appendReference.
            emitter.appendReference(parameter.title, parameter);
        }
        emitter.append(") -> ");
        // With no body the output ends at the arrow; no parameters and no body give just () -> .
        if (body != null) {
            body.render(emitter);
        }
    }
}
