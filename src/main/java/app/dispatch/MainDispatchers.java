/*
 * Builds the main-thread dispatcher once, at class load, and offers a helper that creates Handlers
 * with optional asynchronous posting. The static initializer wraps a main-looper Handler in a
 * non-immediate HandlerContext; any Throwable is caught and main is left null instead of failing
 * class loading. createHandler picks how to build an asynchronous Handler by API level: a static
 * Handler method looked up by reflection on API 28 and above, otherwise the constructor taking a
 * Looper, Callback and boolean when it exists, falling back to a plain Handler.
 */
package app.dispatch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.Objects;

import app.util3.Result;

public final class MainDispatchers {
    private static short[] encodedChars = {2730, 2747, 2732, 2728, 2749, 2732, 2696, 2746, 2736, 2727, 2730, 9862, 9885, 9860,
            9860, 9928, 9867, 9865, 9862, 9862, 9863, 9884, 9928, 9866, 9869, 9928, 9867, 9865, 9883, 9884, 9928, 9884,
            9863, 9928, 9862, 9863, 9862, 9925, 9862, 9885, 9860, 9860, 9928, 9884, 9873, 9880, 9869, 9928, 9865, 9862,
            9868, 9882, 9863, 9857, 9868, 9926, 9863, 9883, 9926, 9888, 9865, 9862, 9868, 9860, 9869, 9882};            // Encoded string data

    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            int val = encodedChars[start + i] ^ key;
            result[i] = (char) val;
        }
        return new String(result);
    }

    // Main dispatcher, or null when it could not be created
    public static final DispatcherBase main;

    static {
        Object result;
        try {
            result = new HandlerContext(createHandler(Looper.getMainLooper(), true), null, false);
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }
        // A Result.Failure marks a caught error and becomes null, so main is either a built
        // dispatcher or null.
        main = (DispatcherBase) (!(result instanceof Result.Failure) ? result : null);
    }


    public static final Handler createHandler(Looper looper, boolean async) {
        try {
            if (async) {
                if (Build.VERSION.SDK_INT >= 28) {
                    // The static method takes a Looper and is invoked with a null receiver; a null
                    // return fails the requireNonNull check and is rethrown below.
                    Object result = Handler.class.getDeclaredMethod(decodeChars(0, 11, 2761), Looper.class).invoke(null, looper);
                    Objects.requireNonNull(result, decodeChars(11, 66, 9960));
                    return (Handler)result;
                }
                Constructor<Handler> createAsyncConstructor;
                try {
                    createAsyncConstructor = Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
                } catch (NoSuchMethodException e) {
                    return new Handler(looper);
                }

                return createAsyncConstructor.newInstance(looper, null, Boolean.TRUE);
            }

            return new Handler(looper);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable propagates; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
