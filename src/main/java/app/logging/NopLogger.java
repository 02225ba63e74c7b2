/*
 * Logger2 that discards everything: each logging method does nothing and isDebugEnabled reports
 * false. Its name is a fixed three-character string decoded from a private table. INSTANCE is the
 * shared copy that DelegatingLogger returns when disabled. The logging methods and isDebugEnabled
 * are final, so a subclass cannot turn output back on.
 */
package app.logging;

public class NopLogger extends AbstractLogger {
    public static final NopLogger INSTANCE = new NopLogger();
    private static short[] data = {467, 466, 461};

    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(data[i + start] ^ key);
        }
        return new String(chars);
    }

    @Override
    public final boolean isDebugEnabled() {
        return false;
    }

    @Override
    public final void error(String s) {
    }

    @Override
    public final void warn(String s) {
    }

    @Override
    public final void info(String s) {
    }

    @Override
    public final void debug(String s) {
    }

    @Override
    public final void errorOne(String s, Object o) {
    }

    @Override
    public final void errorBoth(String s, Object o1, Object o2) {
    }

    @Override
    public final void errorMany(String s, Object... ops) {
    }

    @Override
    public final void warnOne(String s, Object o) {
    }

    @Override
    public final void warnBoth(String s, Object o1, Object o2) {
    }

    @Override
    public final void warnMany(String s, Object... ops) {
    }

    @Override
    public final void infoOne(String s, Object o) {
    }

    @Override
    public final void infoBoth(String s, Object o1, Object o2) {
    }

    @Override
    public final void infoMany(String s, Object... ops) {
    }

    @Override
    public final void infoThrowable(String s, Throwable throwable) {
    }

    @Override
    public final void debugOne(String s, Object o) {
    }

    @Override
    public final void errorThrowable(String s, Throwable throwable) {
    }

    @Override
    public String getName9() {
        // Decodes entries 0 to 2 with a fixed key on every call; nothing is cached.
        return decodeChars(0, 3, 413);
    }
}
