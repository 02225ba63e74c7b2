/*
 * Collects printed text like its parent and, on close, hands the whole text to a callback wrapped
 * in a Signal.
 */
package app.output;

import analysis.Pair;
import app.resolve.OptionSet;
import app.store.Signal;
import app.store.SelectionPolicy;
import renaming.Context2;

public class BuilderSink extends BufferedWriter {

    public final StringBuilder builder;
    public final SelectionPolicy.Callback callback;

    @Override
    public void close() {
        // Reads strBuilder; TemplateRenderer passes the same StringBuilder for both builder
        // parameters, so this sees everything that was printed.
        String text = builder.toString();
        Signal signal = new Signal() {
            @Override
            public String text() {
                return text;
            }
        };
        callback.accept(signal);
    }

    /**
     * The renderer and pair arguments are accepted but not stored.
     */
    public BuilderSink(TemplateRenderer templateRenderer, Frame frame, StringBuilder builder, Context2 context2, OptionSet resolver, Strategy strategy, ValueNode valueNode, StringBuilder strBuilder, Pair pair, SelectionPolicy.Callback callback) {
        super(frame, builder, context2, resolver, strategy, valueNode);
        this.builder = strBuilder;
        this.callback = callback;
    }
}
