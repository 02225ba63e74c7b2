/*
 * A Consumer that writes log events as indented lines into a NodeMetadata output, with the kind
 * fixed at construction selecting the format. Kind 0 expects an ErrorEvent: it writes a fixed
 * prefix and the message and, if a throwable is attached, prints its stack trace on a new line
 * through a PrintWriter over an EmitterStream. Any other kind expects a TextEvent, whose text is
 * appended straight to the output's builder before its line and column counters are corrected by
 * counting newlines. Both paths end with a fixed suffix.
 */
package emit.support;

import java.io.PrintWriter;
import java.util.function.Consumer;

import app.event.ErrorEvent;
import app.event.TextEvent;
import app.trace.EmitterStream;
import app.trace.Traces;

public final class EventWriter implements Consumer {

    /**
     * 0 selects error formatting; every other value selects plain text formatting.
     */
    public final int kind;

    public final NodeMetadata out;

    private static short[] encodedChars = {
            -16649,
            -16654,
            -16648,
            -16648,
            -16750,
            -16743,
            -16740,
            -16768,
            -16648,
            -16739,
            -16758,
            -16758,
            -16745,
            -16758,
            -16670,
            -16648,
            -18890,
            -18893,
            -20733,
            -20730,
            -20724,
            -20634,
            -20627,
            -20632,
            -20620,
            -20724,
            -20613,
            -20627,
            -20610,
            -20638,
            -20635,
            -20638,
            -20629,
            -20714,
            -20724,
            -20113,
            -20123,
            -20128
    };

    public EventWriter(NodeMetadata out, int kind) {
        this.kind = kind;
        this.out = out;
    }

    @Override
    public final void accept(Object value) {

        switch (kind) {

            case 0:

                var target = out;
                ErrorEvent event = (ErrorEvent) value;

                target.beginLine();
                target.indent();
                target.write(decodeChars(0, 16, -16680));
                target.write(event.message);

                Throwable throwable = event.throwable;

                if (throwable != null) {

                    target.newLine();
                    String name = Traces.TAG;

                    target.beginLine();
                    target.indent();

                    EmitterStream es = new EmitterStream(target);
                    // Autoflush is on, and try-with-resources closes the writer and its
                    // EmitterStream once the trace has been printed.
                    PrintWriter writer = new PrintWriter(es, true);

                    try (writer) {
                        // Traces.prepare runs on the throwable before its stack trace is printed.
                        Traces.prepare(throwable);
                        throwable.printStackTrace(writer);
                        writer.flush();
                    }

                    target.endLine();
                }

                target.write(decodeChars(16, 18, -18916));

                break;
            default:

                target = out;
                TextEvent e = (TextEvent) value;

                target.beginLine();
                target.indent();
                target.write(decodeChars(18, 35, -20692));

                String text = e.text;
                // The text goes straight into builder instead of through write, so the line and
                // column counters are corrected by hand below.
                target.builder.append(text);

                String newline = NodeMetadata.NEWLINE;

                // Only text that contains the newline sequence moves the counters; for example
                // "a\nb\nc" adds 2 to line and sets column to 0.
                if (text.contains(newline)) {
                    int line = target.line;
                    int n = 0;

                    if (text.isEmpty() || newline == null || newline.isEmpty()) {

                    } else {
                        int length = newline.length();
                        int start = 0;

                        int idx;

                        // Each search starts just past the previous match, so matches are counted
                        // without overlap.
                        while ((idx = text.indexOf(newline, start)) != -1) {
                            n++;
                            start = idx + length;
                        }
                    }
                    target.line = line + n;
                    target.column = 0;
                }

                target.write(decodeChars(35, 38, -20145));

        }

    }

    private static String decodeChars(int start, int end, int key) {

        char[] chars = new char[end - start];

        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) ((int) encodedChars[start + i] ^ key);
        }

        String result = new String(chars);

        return result;
    }

}
