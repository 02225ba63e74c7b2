package fileio;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Static helpers for copying data into files, creating cache temp files and mapping content URIs
 * into memory.
 */
public class FileUtils {
    private static short[] ENCODED = {4608, 4653, 4644, 4657, 4658, 4661, 4663, 4657, 4631, 4667, 4665, 4644, 4661, 4640,
            4609, 4640, 4669, 4664, 4765, 4778, 4778, 4791, 4778, 4856, 4795, 4791, 4776, 4769, 4785, 4790, 4799, 4856,
            4778, 4797, 4779, 4791, 4781, 4778, 4795, 4797, 4856, 4795, 4791, 4790, 4780, 4797, 4790, 4780, 4779, 4856,
            4780, 4791, 4856, 4780, 4797, 4789, 4776, 4856, 4798, 4785, 4788, 4797, 4834, 4856, 5320, 5248, 5257, 5256,
            5266, 1884, 7572};

    /**
     * Copies a resource to a file
     *
     * @param dest The destination file
     * @param res The resources where the resource is located
     * @param resId The resource identifier of the resource to copy
     *
     * @return True if the copy succeeded, false otherwise
     */
    public static boolean copyResourceToFile(File dest, Resources res,
            int resId) {
        InputStream stream = null;
        try {
            stream = res.openRawResource(resId);
            return copyStreamToFile(dest, stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies data from a source as InputStream to a file easily and in a safe
     * way.
     *
     * @param dest The destination file
     * @param inputStream The input stream
     *
     * @return True if the copy succeeded, false otherwise
     */
    public static boolean copyStreamToFile(File dest, InputStream inputStream) {
        // Disk writes are allowed on this thread for the copy; the old policy is put back in the
        // finally block so a failed copy does not leave it changed.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream outputStream = null;
        try {
            // Passing false truncates an existing file instead of appending to it.
            outputStream = new FileOutputStream(dest, false);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1; the input stream is not closed
            // here and stays owned by the caller.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            // On failure dest is not deleted, so it may keep the bytes written before the error.
            Log.e(decode(0, 18, 4692), decode(18, 64, 4824) +
                    e.getMessage());
            return false;
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
            }
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Creates a temp file of the app
     *
     * @param context The application context
     *
     * @return The file, or null if none could be created
     */
    public static File createTempFile(Context context) {
        File dir = context.getCacheDir();
        if (dir == null) {
            return null;
        }

        String now = decode(64, 69, 5350);
        String separator = decode(69, 70, 1905);
        // Process and thread ids in the name keep concurrent callers from trying the same names.
        String prefix = now + android.os.Process.myPid() + separator + android.os.Process.myTid() + separator;
        // createNewFile fails if the name exists, so each index is tried once; an IOException just
        // moves on, and null is returned after 100 misses.
        for (int i = 0; i < 100; i++) {
            File file = new File(dir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Maps a URI to bytebuffer
     *
     * @param context The context
     * @param signal The cancellation signal
     * @param uri The URI
     *
     * @return The bytebuffer representation of the file
     */
    public static ByteBuffer mapUriToBuffer(final Context context,
            final CancellationSignal signal, final Uri uri) {
        try (ParcelFileDescriptor pdf =
                context.getContentResolver().openFileDescriptor(uri, decode(70, 71, 7654), signal);) {
            if (pdf == null) {
                return null;
            }
            try (FileInputStream instream =
                    new FileInputStream(pdf.getFileDescriptor());) {
                final FileChannel fileChannel = instream.getChannel();
                final long length = fileChannel.size();
                // The mapping stays usable after the channel and descriptor are closed by the try
                // blocks; an empty file gives an empty buffer.
                return fileChannel.map(
                        FileChannel.MapMode.READ_ONLY, 0, length);
            }
        } catch (IOException ignore) {
            // Any IOException, including one from map, yields null.
            return null;
        }
    }

    /**
     * Characters are taken from ENCODED[start] up to ENCODED[end - 1], each XORed with key.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
