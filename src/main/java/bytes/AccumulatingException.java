/*
 * Unchecked exception that collects extra text in a growable detail buffer. The static wrap method
 * reuses an existing instance or wraps any other throwable, so nested calls append to one shared
 * buffer. The detail text is printed after the normal stack trace.
 */
package bytes;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Objects;

public class AccumulatingException extends RuntimeException {
    private static short[] ENCODED = {5593, 5598, 5592, 5514, 5527, 5527, 5514, 5572, 5599, 5574, 5574, 7336};

    public static AccumulatingException wrap(final Throwable t,
            final String info) {
        // Reusing an existing instance lets successive wraps add lines to the same detail buffer.
        AccumulatingException ex = t instanceof AccumulatingException ?
                (AccumulatingException) t :
                new AccumulatingException(null, t);
        ex.appendDetail(info);
        return ex;
    }

    public StringBuffer detail;

    public AccumulatingException(final String msg, final Throwable t) {
        // When msg is null, the cause's message is used, or null when there is no cause.
        super((msg == null) ? (t == null ? null : t.getMessage()) : msg, t);
        if (t instanceof AccumulatingException) {
            // The cause's accumulated detail is copied, so wrapping keeps the earlier text.
            String o = ((AccumulatingException) t).detail.toString();
            detail = new StringBuffer(200 + o.length());
            detail.append(o);
        } else {
            detail = new StringBuffer(200);
        }
    }

    @Override
    public void printStackTrace(final PrintStream out) {
        super.printStackTrace(out);
        out.println(detail);
    }

    @Override
    public void printStackTrace(final PrintWriter out) {
        super.printStackTrace(out);
        out.println(detail);
    }

    public void appendDetail(final String msg) {
        Objects.requireNonNull(msg, decode(0, 11, 5546));
        detail.append(msg);
        // A newline is added unless the message already ends with the string decoded from index
        // 11.
        if (!msg.endsWith(decode(11, 12, 7330))) {
            detail.append('\n');
        }
    }

    /**
     * XORs each table entry in [start, end) with key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
