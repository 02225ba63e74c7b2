/*
 * Replaces System.out for the whole process, so every later print goes to the given stream.
 */
package fileio;

import java.io.PrintStream;

/**
 * Routes the standard output through the given stream.
 */
public final class StdoutHook {
    private StdoutHook() {}

    public static void attach(PrintStream stream) {
        System.setOut(stream);
    }
}
