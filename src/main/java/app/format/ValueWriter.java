/*
 * A thin layer over BaksmaliWriter. It exposes the base writer's indenting writer as out and
 * forwards two calls to the base class's formatting: callers use out for raw text and the two
 * methods for type descriptors and quoted strings.
 */
package app.format;

import com.android.tools.smali.baksmali.formatter.BaksmaliWriter;
import com.android.tools.smali.util.IndentingWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * The smali text writer as the class writer drives it: raw text goes to out, types and quoted
 * strings through the writer's own formatting.
 */
public class ValueWriter extends BaksmaliWriter {
    /** The indenting writer underneath, for raw text. */
    public final IndentingWriter out;

    public ValueWriter(Writer writer, String classContext) {
        super(writer, classContext);
        // Fetched once and kept, so raw writes need no further call into the base class.
        this.out = indentingWriter();
    }

    /** Writes a type descriptor, shortened against the class context when one is set. */
    public void writeQuoted(CharSequence type) throws IOException {
        writeType(type);
    }

    /** Writes a string literal in quotes, with escapes. */
    public void writeOwner(CharSequence text) throws IOException {
        writeQuotedString(text);
    }
}
