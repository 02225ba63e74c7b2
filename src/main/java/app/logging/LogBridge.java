/*
 * Static helpers for writing error lines to standard error. Also holds a SecurityManager subclass,
 * a static slot for one instance of it, and a verbose flag.
 */
package app.logging;

public final class LogBridge {
    public static CallerSecurityManager instance = null;
    public static boolean verbose = false;
    private static short[] data = {9709, 9714, 9720, 9610, 9716, 9604, 9630, 6088, 6143, 6122, 6133, 6120, 6126, 6143,
            6142, 6074, 6143, 6114, 6137, 6143, 6122, 6126, 6131, 6133, 6132, 6048};

    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(data[i + start] ^ key);
        }
        return new String(chars);
    }

    public static final class CallerSecurityManager extends SecurityManager {
        /**
         * Widens the protected getClassContext to public so other code can read the classes on the
         * current call stack.
         */
        @Override
        public Class<?>[] getClassContext() {
            return super.getClassContext();
        }
    }

    public static final void printError(String message) {
        // The message follows a fixed seven-character prefix decoded from the table.
        System.err.println(decodeChars(0, 7, 9662) + message);
    }

    public static final void printErrorWithStack(String message, Throwable throwable) {
        System.err.println(message);
        System.err.println(decodeChars(7, 26, 6042));
        // printStackTrace also writes to standard error, after the two lines above; a null
        // throwable throws here.
        throwable.printStackTrace();
    }
}
