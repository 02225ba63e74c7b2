/*
 * Replaces the process-wide standard error stream with the given stream, so every later write to
 * System.err from any thread goes there.
 */
package kotlinx.coroutines.android;

import java.io.PrintStream;

/**
 * Outlined call of ma.dexter.App.onCreate(): routes the error stream into the given stream (the
 * standard output stream is attached by fileio.StdoutHook), so both end in one handler.
 */
public class _u6dfu6e5u6e3u6e8u6e4 {

  public static void _ۤۤ۟ۧ(PrintStream stream) {
    System.setErr(stream);
  }
}
