/*
 * Prints straight to System.out; bindName and close do nothing. withScope returns a new
 * StdoutWriter with the new scope but the same ValueNode and visited set, so indentation, depth
 * and visited tracking carry on across scopes.
 */
package app.output;

import app.layout.ExecutionContext;
import app.resolve.OptionSet;
import java.io.BufferedOutputStream;
import java.util.Set;
import renaming.Context2;
import app.typemodel.Type;

public class StdoutWriter extends AbstractWriter {

    public StdoutWriter(Context2 context, OptionSet settings, Strategy escaper, ValueNode state) {
        super(context, settings, escaper, state);
    }

    public StdoutWriter(Context2 context, OptionSet settings, Strategy escaper, ValueNode state, Set<Type> seenSources) {
        super(context, settings, escaper, state, seenSources);
    }

    @Override
    public void print(String str) {
        System.out.print(str);
    }

    @Override
    public void bindName(ExecutionContext scope, String name) {
    }

    @Override
    public void close() {
    }

    @Override
    public BufferedOutputStream openStream(String loc) {
        // Each call wraps System.out in a new buffered stream; closing that stream also closes
        // System.out, since BufferedOutputStream.close closes the stream it wraps.
        return new BufferedOutputStream(System.out);
    }

    @Override
    public CodeWriter withScope(Context2 scope) {
        return new StdoutWriter(scope, settings, escaper, (ValueNode) delegate, seenSources);
    }
}
