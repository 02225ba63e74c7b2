package app.trace;

import android.annotation.SuppressLint;
import android.os.Trace;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reports whether tracing is enabled, falling back to reflection when
 * {@link Trace#isEnabled()} cannot be called.
 */
public final class TraceSupport {

    /** Tag value read reflectively from {@link Trace}; cached after the first lookup. */
    public static long appTraceTag;
    /** Method resolved reflectively from {@link Trace}; cached after the first lookup. */
    public static Method isEnabledMethod;

    /**
     * @return true if the application tracing is enabled
     */
    @SuppressLint("NewApi")
    public static boolean isTraceEnabled() {
        // Until a reflective fallback has been cached, the public API is tried first. Once
        // isEnabledMethod is set, this direct call is skipped on every later call.
        try {
            if (isEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError ignore) {
            // Trace.isEnabled() is unavailable, fall back to reflection
        }

        boolean enabled = false;
        try {
            if (isEnabledMethod == null) {
                // The field and the method are looked up only once. Both are kept in static
                // fields, so later calls go straight to invoke.
                Field field = Trace.class.getField(decodeString(0, 13, 5946));
                appTraceTag = field.getLong(null);

                Method method = Trace.class.getMethod(decodeString(13, 25, 6161),
                    Long.TYPE);
                isEnabledMethod = method;
            }

            // The cached tag is passed as the single long argument that the method was resolved
            // with.
            enabled = (Boolean) isEnabledMethod.invoke(null, appTraceTag);
        } catch (Exception e) {
            // An exception thrown inside the invoked method is rethrown as is when it is
            // unchecked, and wrapped otherwise. Only lookup and access failures are logged, and
            // they leave the result false.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
            Log.v(decodeString(25, 30, 2705), decodeString(30, 72, 8991), e);
        }


        return enabled;
    }

    /**
     * Each char is the stored short XORed with k, over the half-open range [start, end).
     */
    private static String decodeString(int start, int end, int k)
    {
        char[] ret = new char[end - start];
        for (int n = 0; n < end - start; n++) {
            ret[n] = (char) (encodedStrings[start + n] ^ k);
        }
        return new String(ret);
    }
    private static short[] encodedStrings = {5998, 5992, 6011, 6009, 6015, 5989, 5998, 6011, 6013, 5989, 6011, 5994, 5994, 6264, 6242, 6213, 6256, 6262, 6228, 6271, 6256, 6259, 6269, 6260, 6261, 2757, 2787, 2800, 2802, 2804, 9034, 9073, 9086, 9085, 9075, 9082, 9023, 9067, 9072, 9023, 9084, 9086, 9075, 9075, 9023, 9078, 9068, 9035, 9086, 9080, 9050, 9073, 9086, 9085, 9075, 9082, 9083, 9023, 9065, 9078, 9086, 9023, 9069, 9082, 9081, 9075, 9082, 9084, 9067, 9078, 9072, 9073};
}
