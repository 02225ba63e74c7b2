/*
 * Gathers all printed text in a StringBuilder supplied by the caller instead of emitting it; name
 * binding is forwarded to the target Frame, and withScope wraps this writer in a LinkedWriter
 * instead of copying it.
 */
package app.output;

import app.layout.ExecutionContext;
import app.resolve.OptionSet;
import java.io.BufferedOutputStream;
import renaming.Context2;

public class BufferedWriter extends AbstractWriter {

    public final StringBuilder buffer;
    public final Frame target;

    @Override
    public void print(String text) {
        // The builder is the caller's own instance, so whoever created this writer can read the
        // accumulated text later, as the close methods of the subclasses do.
        buffer.append(text);
    }

    @Override
    public void bindName(ExecutionContext scope, String name) {
        target.bindName(scope, name);
    }

    @Override
    public BufferedOutputStream openStream(String path) {
        // Stream output is not supported here; any path throws.
        throw new IllegalStateException();
    }

    @Override
    public CodeWriter withScope(Context2 scope) {
        return new LinkedWriter(this, scope);
    }

    public BufferedWriter(Frame writer, StringBuilder builder, Context2 context2, OptionSet resolver, Strategy strategy, ValueNode valueNode) {
        super(context2, resolver, strategy, valueNode);
        this.target = writer;
        this.buffer = builder;
    }
}
