/*
 * Picks, for each output mode, which writer or callback to build from a SelectionPolicy. Each
 * factory method offers a list of options; a null answer falls back to DEFAULT_TYPES, the list is
 * walked in order, and the first option whose ordinal matches a handled case decides the writer.
 * When none matches, the TEXT callback is used, or a NullSink if the policy has none. createWriter
 * builds buffering writers that pass their text to a callback on close, and depth is copied into
 * derived renderers and into CollectingSink and CachingWriter.
 */
package app.output;

import app.collect2.Utils;
import app.resolve.OptionSet;
import store.Failure;
import app.store.SelectionPolicy;
import store.Token;
import app.typemodel.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import renaming.Context2;

public class TemplateRenderer implements Backend {

    /**
     * Consulted both for which options apply and for the callback attached to each one.
     */
    public final SelectionPolicy source;
    /**
     * Not final; every writer built afterwards receives whatever set is here at creation time.
     */
    public       OptionSet   options;
    /**
     * Zero for a renderer made from a policy; derive sets it to the given spec.
     */
    public final int        depth;

    @Override
    public Backend derive(String lang, int spec) {
        // The language argument is ignored; the copy shares source and options and only changes
        // depth.
        return new TemplateRenderer(this, spec);
    }

    @Override
    public Sink asWriter() {
        List<SelectionPolicy.Option> available;
        // Only a null answer is replaced; an empty list skips the loop and goes straight to the
        // TEXT fallback.
        if ((available = source.choose(SelectionPolicy.Mode.LOG, TemplateRenderer.DEFAULT_TYPES)) == null)
            available = TemplateRenderer.DEFAULT_TYPES;
        Iterator iterator = available.iterator();
        while (iterator.hasNext()) {
            SelectionPolicy.Option option;
            // Only ordinal 0 is handled, so any other option is passed over and the search
            // continues.
            switch ((option = (SelectionPolicy.Option) iterator.next()).ordinal()) {
                case 0:
                    return new LogWriter(source.callbackFor(SelectionPolicy.Mode.LOG, option));
            }
        }
        // Reached when no listed option matched; an absent TEXT callback still yields a working
        // writer that discards text.
        SelectionPolicy.Callback callback = source.callbackFor(SelectionPolicy.Mode.LOG, SelectionPolicy.Option.TEXT);
        if (callback == null)
            callback = new TemplateRenderer.NullSink();
        return new LogWriter(callback);
    }

    @Override
    public Edge asEventWriter() {
        List<SelectionPolicy.Option> available;
        if ((available = source.choose(SelectionPolicy.Mode.EVENT, TemplateRenderer.DEFAULT_TYPES)) == null)
            available = TemplateRenderer.DEFAULT_TYPES;
        Iterator iterator = available.iterator();
        while (iterator.hasNext()) {
            SelectionPolicy.Option option;
            switch ((option = (SelectionPolicy.Option) iterator.next()).ordinal()) {
                case 0:
                    // Same selection rule as asWriter, but the result is an ErrorSink for the
                    // event mode.
                    return new TemplateRenderer.ErrorSink(source.callbackFor(SelectionPolicy.Mode.EVENT, option));
            }
        }
        SelectionPolicy.Callback callback = source.callbackFor(SelectionPolicy.Mode.EVENT, SelectionPolicy.Option.TEXT);
        if (callback == null)
            callback = new TemplateRenderer.NullSink();
        return new TemplateRenderer.ErrorSink(callback);
    }

    @Override
    public Operator asErrorWriter() {
        // FAILURE and TEXT are offered; the first listed option with ordinal 0 gives a ResultSink
        // and with ordinal 3 a FailureSink, so the list order decides between them.
        List<SelectionPolicy.Option> available = this.source.choose(SelectionPolicy.Mode.RESULT, (List<SelectionPolicy.Option>) Arrays.asList(SelectionPolicy.Option.FAILURE, SelectionPolicy.Option.TEXT));

        if (available == null)
            available = TemplateRenderer.DEFAULT_TYPES;
        Iterator iterator = available.iterator();
        while (iterator.hasNext()) {
            SelectionPolicy.Option option;
            switch ((option = (SelectionPolicy.Option) iterator.next()).ordinal()) {
                case 0:
                    return new TemplateRenderer.ResultSink(this.source.callbackFor(SelectionPolicy.Mode.RESULT, option));
                case 3:
                    return new TemplateRenderer.FailureSink(this.source.callbackFor(SelectionPolicy.Mode.RESULT, option));
            }
        }
        SelectionPolicy.Callback callback = source.callbackFor(SelectionPolicy.Mode.RESULT, SelectionPolicy.Option.TEXT);
        if (callback == null)
            callback = new TemplateRenderer.NullSink();
        return new TemplateRenderer.ResultSink(callback);
    }

    @Override
    public CodeWriter decorate(CodeWriter writer) {
        // Returns the writer unchanged when the answer is null or empty or contains no option with
        // ordinal 5.
        List<SelectionPolicy.Option> available = this.source.choose(SelectionPolicy.Mode.RANGE, Collections.singletonList(SelectionPolicy.Option.TOKEN));
        if (available != null && !available.isEmpty()) {
            Iterator iterator = available.iterator();
            while (iterator.hasNext()) {
                if (((SelectionPolicy.Option) iterator.next()).ordinal() != 5)
                    continue;
                SelectionPolicy.Callback callback = source.callbackFor(SelectionPolicy.Mode.RANGE, SelectionPolicy.Option.TOKEN);
                Listener listener = new Listener() {
                    @Override
                    public void publish(Collection<Listener.Span> spans) {
                        // Each span in a published batch produces one callback call, so three
                        // spans give three Token values.
                        for (Listener.Span span : spans) {
                            callback.accept(new Token() {
                            });
                        }
                    }
                };
                return new RangeRecorder(writer, listener);
            }
        }
        return writer;
    }

    public final CodeWriter wrapSink(SelectionPolicy.Callback<String> callback, Frame frame, Context2 context, Strategy strategy) {
        StringBuilder builder = new StringBuilder();
        // Uses a fresh ValueNode, so layout state starts at zero for every wrapped writer, and
        // close passes the full buffered text at once.
        return new BufferedWriter(frame, builder, context, options, strategy, new ValueNode()) {
            @Override
            public void close() {
                callback.accept(builder.toString());
            }
        };
    }

    public TemplateRenderer(TemplateRenderer other, int depth) {
        this.source = other.source;
        this.options = other.options;
        this.depth = depth;
    }

    @Override
    public CodeWriter createWriter(Type type, Sink sink, Context2 context, Strategy strategy) {
        SelectionPolicy.Callback callback;
        List<SelectionPolicy.Option> available;
        // Offers VALUE, SIGNAL, CACHED and TEXT; ordinals 0, 1, 2 and 4 are handled below, and
        // anything else falls through to the TEXT callback.
        if ((available = this.source.choose(SelectionPolicy.Mode.CODE, Arrays
                .asList(SelectionPolicy.Option.VALUE,
                SelectionPolicy.Option.SIGNAL,
                SelectionPolicy.Option.CACHED,
                SelectionPolicy.Option.TEXT))) == null) {
            available = TemplateRenderer.DEFAULT_TYPES;
        }
        // Pairs the type with its sink; this entry becomes the Frame that bindName is forwarded
        // to.
        Frame.Entry entry = new Frame.Entry( type, sink);
        Iterator iterator = available.iterator();
        while (iterator.hasNext()) {
            SelectionPolicy.Option option;
            switch ((option = (SelectionPolicy.Option) iterator.next()).ordinal()) {
                case 0:
                    return wrapSink(source.callbackFor(SelectionPolicy.Mode.CODE, option), entry, context, strategy);
                case 1:
                    callback = source.callbackFor(SelectionPolicy.Mode.CODE, option);
                    StringBuilder stringBuilder = new StringBuilder();
                    // The same StringBuilder is passed as both the print buffer and the buffer
                    // read on close, so the callback gets all printed text.
                    return new BuilderSink(this, entry, stringBuilder, context, options, strategy, new ValueNode(), stringBuilder, Utils.splitQualifiedName(type.getQualifiedName()), callback);
                case 2:
                    callback = source.callbackFor(SelectionPolicy.Mode.CODE, option);
                    StringBuilder stringBuilder2 = new StringBuilder();
                    return new CollectingSink(this, entry, stringBuilder2, context, options, strategy, new ValueNode(), stringBuilder2, Utils.splitQualifiedName(type.getQualifiedName()), depth, callback);
                case 4:
                    callback = source.callbackFor(SelectionPolicy.Mode.CODE, option);
                    // The one branch that passes the type and depth into the writer itself.
                    return new CachingWriter(callback, depth, type, entry, context, options, strategy, new ValueNode());
            }
        }
        callback = source.callbackFor(SelectionPolicy.Mode.CODE, SelectionPolicy.Option.TEXT);
        if (callback == null) {
            callback = new NullSink();
        }
        return wrapSink(callback, entry, context, strategy);
    }

    public TemplateRenderer(SelectionPolicy source, OptionSet options) {
        this.source = source;
        this.options = options;
        depth = 0;
    }

    /**
     * Filled with Collections.singletonList, so the list cannot be modified and each fallback sees
     * only TEXT.
     */
    public final static List<SelectionPolicy.Option> DEFAULT_TYPES;

    static {
        DEFAULT_TYPES = Collections.singletonList(SelectionPolicy.Option.TEXT);
    }

    /**
     * Each report call sends one new Failure to the callback; the strings and exception are not
     * passed on.
     */
    public static class FailureSink implements Operator {

        public SelectionPolicy.Callback<Failure> callback;

        @Override
        public void report(String first, String second, Exception error) {
            Failure failure = new Failure() {
            };
            callback.accept(failure);
        }

        public FailureSink(SelectionPolicy.Callback<Failure> callback) {
            this.callback = callback;
        }
    }

    /**
     * Only the second string reaches the callback; the first string and the exception are dropped.
     */
    public static class ResultSink implements Operator {

        public final SelectionPolicy.Callback<String> result;

        @Override
        public void report(String first, String second, Exception error) {
            result.accept(second);
        }

        public ResultSink(SelectionPolicy.Callback<String> callback) {
            result = callback;
        }
    }

    /**
     * Adds a fixed prefix to each message; for a type, a different prefix is followed by its
     * qualified name.
     */
    public static class ErrorSink implements Edge {

        public SelectionPolicy.Callback<String> callback;

        @Override
        public void log(String message) {
            callback.accept(new StringBuilder().append(decode(0, 15, 5208))
                    .append(message)
                    .toString());
        }

        @Override
        public void logSource(Type type) {
            callback.accept(androidx.activity.result.a_2.a(decode(15, 30, 6392))
                    .append(type.getQualifiedName())
                    .toString());
        }

        public ErrorSink(SelectionPolicy.Callback<String> callback) {
            this.callback = callback;
        }

        /**
         * Masked characters for the two message prefixes, read only through this class's decode.
         */
        private static short[] encoded = {
                5145, 5174, 5177, 5172, 5153, 5163,
                5169, 5174, 5183, 5240, 5160, 5177,
                5164, 5168, 5240, 6329, 6294, 6297,
                6292, 6273, 6283, 6289, 6294, 6303,
                6360, 6284, 6273, 6280, 6301, 6360
        };

        // Decodes the XOR-masked characters between offset and end.
        private static String decode(int offset, int end, int key) {
            // Requires 0 ≤ offset ≤ end ≤ table length.
            char[] array = new char[end - offset];
            for (int i = 0; i < end - offset; i++)
                array[i] = (char) (encoded[i + offset] ^ key);
            return new String(array);
        }
    }

    // Discards everything it receives.
    public static class NullSink implements SelectionPolicy.Callback<String> {

        public NullSink() {
        }

        @Override
        public void accept(String text) {
        }
    }
}
