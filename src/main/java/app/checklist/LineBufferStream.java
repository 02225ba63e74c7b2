/*
 * Splits written output into lines. Each write appends one char to a shared buffer until a newline
 * arrives. The buffered text, without the newline, is then passed to onLine, and the buffer is
 * cleared for the next line.
 */
package app.checklist;

import app.rewrite.NodeRewriter;

import java.io.OutputStream;

import app.util3.Marker;

import app.text3.Function1;

// Collects written chars and hands each completed line to onLine.
public final class LineBufferStream extends OutputStream {
    public final Function1<String, Marker> onLine;
    public StringBuilder line = new StringBuilder();

    @Override
    public void write(int i) {
        // Each call is taken as one character, so text in a multi-byte encoding such as UTF-8 that
        // is written byte by byte arrives as separate chars.
        char c = (char) i;
        if (c == '\n') {
            Function1<String, Marker> function1 = onLine;
            String sb = line.toString();
            NodeRewriter.checkNotNullParam(sb, decodeRange(0, 16, 18251));

            // The buffer is cleared only after onLine returns. If onLine throws, the line stays
            // buffered and is sent again, with more text, at the next newline. A carriage return
            // before the newline is kept in the line, and text after the last newline is not
            // delivered because flush and close are not overridden.
            function1.invoke(sb);
            StringBuilder sb2 = line;

            NodeRewriter.checkNotNullMessage(sb2, decodeRange(16, 27, 22326));
            sb2.setLength(0);
            return;
        }
        StringBuilder sb3 = line;
        sb3.append(c);
    }

    public LineBufferStream(Function1<? super String, Marker> function1) {
        this.onLine = (Function1<String, Marker>) function1;
    }


    private static short[] encodedStrings = {(short) 18216, (short) 18218, (short) 18216, (short) 18211,
            (short) 18222, (short) 18277, (short) 18239, (short) 18212, (short) 18200, (short) 18239, (short) 18233,
            (short) 18210, (short) 18213, (short) 18220, (short) 18275, (short) 18274, (short) 22290, (short) 22338,
            (short) 22366, (short) 22367, (short) 22341, (short) 22290, (short) 22357, (short) 22362, (short) 22355,
            (short) 22359, (short) 22340};

    private static String decodeRange(int start, int end, int xor) {
        char[] buf = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            buf[i] = (char) (encodedStrings[start + i] ^ xor);
        }
        return new String(buf);
    }
}
