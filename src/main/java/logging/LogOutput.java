/*
 * Static wrapper that sends a message to Android's Log.i under the given tag.
 */
package logging;

import android.util.Log;

/**
 * Writes a line to the system log at info level under a tag.
 */
public final class LogOutput {
    private LogOutput() {}

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
