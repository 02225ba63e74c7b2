/*
 * Provides the line separator text used by PrintWriter and a byte copier between streams that
 * reports the count as an int.
 */
package app.util4;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import buffer.LineBuffer;

public class StreamUtils {

    public static final String LINE_SEPARATOR;

    static {
        char separatorChar = File.separatorChar;
        // PrintWriter.println writes the line separator into the buffer, so LINE_SEPARATOR holds
        // whatever the buffer's toString reports after that single write.
        LineBuffer lineBuffer = new LineBuffer(4);
        PrintWriter writer = new PrintWriter(lineBuffer);
        writer.println();
        LINE_SEPARATOR = lineBuffer.toString();
        writer.close();
    }

    // Copies all bytes; returns -1 when the count does not fit in an int.
    public static int copyStream(InputStream ins, OutputStream outs) throws IOException {
        // Copies in 4096-byte chunks until read returns -1, counting in a long so inputs past 2
        // GiB cannot wrap; neither stream is closed here.
        byte[] buffer = new byte[4096];
        int read = ins.read(buffer);
        long count = 0;
        while(-1 != read) {
            outs.write(buffer, 0, read);
            count += (long)read;
            read = ins.read(buffer);
        }

        // Every byte has already been copied when -1 is returned, so -1 signals only that the
        // count overflowed int.
        if(count > 2147483647) {
            return -1;
        }

        return ((int)count);
    }
}
