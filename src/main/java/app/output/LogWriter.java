/*
 * Turns entries into text lines passed to a string callback, grouped by type and context.
 * writeEntry emits a header line only when the type differs from the previous call, a context line
 * only when the context differs, and then a line for the name, so consecutive entries for the same
 * type and context produce only name lines. The last type and context are carried between calls in
 * two fields.
 */
package app.output;

import app.layout.ExecutionContext;
import app.store.SelectionPolicy;
import app.typemodel.Type;

public class LogWriter implements Sink {

    public final SelectionPolicy.Callback<String> sink;
    /**
     * Compared by identity with the next argument, so an equal but distinct Type instance still
     * starts a new header.
     */
    public transient Type lastSource = null;
    public transient ExecutionContext lastContext = null;

    @Override
    public void close() {
    }

    @Override
    public void writeRaw(String text) {
        // Each raw line gets one fixed character appended before it goes to the callback.
        sink.accept(text + decode(0, 1, 3542));
    }

    @Override
    public void writeEntry(Type contextValue, ExecutionContext context, String internalName) {
        if (lastSource != contextValue) {
            lastSource = contextValue;
            // Reset so that the first entry under a new type always prints its context line, even
            // when the context object is the same as before.
            lastContext = null;
            sink.accept(androidx.activity.result.a_2.a(decode(1, 3, 8201)).append(contextValue.getQualifiedName()).append(decode(3, 34, 697)).toString());
        }
        if (context != lastContext) {
            // Prints the method name of the context's expression followed by a fixed one-character
            // suffix.
            sink.accept(new StringBuilder().append(context.expression.methodName).append(decode(34, 35, 6679)).toString());
            lastContext = context;
        }
        // Emitted for every entry, with a fixed prefix before the name and the same suffix used
        // for context lines.
        sink.accept(new StringBuilder().append(decode(35, 37, 3751)).append(internalName).append(decode(34, 35, 6679)).toString());
    }

    public LogWriter(SelectionPolicy.Callback<String> callback) {
        this.sink = callback;
    }

    private static short[] encoded = {
            3548, 8195, 8195, 691, 660, 660, 660,
            660, 660, 660, 660, 660, 660, 660,
            660, 660, 660, 660, 660, 660, 660,
            660, 660, 660, 660, 660, 660, 660,
            660, 660, 660, 660, 691, 691, 6685,
            3719, 3719
    };

    // Decodes the XOR-masked characters between offset and end.
    private static String decode(int offset, int end, int key) {
        // Requires 0 ≤ offset ≤ end ≤ table length, as in the other decode helpers.
        char[] array = new char[end - offset];
        for (int i = 0; i < end - offset; i++)
            array[i] = (char) (encoded[i + offset] ^ key);
        return new String(array);
    }
}
