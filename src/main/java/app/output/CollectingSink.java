/*
 * Collects printed text like its parent and, on close, hands the whole text to a callback wrapped
 * in a store Value.
 */
package app.output;

import analysis.Pair;
import app.resolve.OptionSet;
import app.store.SelectionPolicy;
import store.Value;
import renaming.Context2;

public class CollectingSink extends BufferedWriter {

    public final StringBuilder builder;
    public final SelectionPolicy.Callback callback;

    @Override
    public void close() {
        // Reads strBuilder; TemplateRenderer passes the same StringBuilder as the print buffer, so
        // the text holds all output.
        String text = builder.toString();
        Value value = new Value() {
            @Override
            public String text() {
                return text;
            }
        };
        callback.accept(value);
    }

    /**
     * The renderer, pair and int arguments are accepted but not stored.
     */
    public CollectingSink(TemplateRenderer templateRenderer, Frame frame, StringBuilder builder, Context2 context2, OptionSet resolver, Strategy strategy, ValueNode valueNode, StringBuilder strBuilder, Pair pair, int i, SelectionPolicy.Callback callback) {
        super(frame, builder, context2, resolver, strategy, valueNode);
        this.builder = strBuilder;
        this.callback = callback;
    }
}
