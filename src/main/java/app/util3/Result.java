/*
 * Holds an outcome as a plain Object: a failure is wrapped in Failure and throwableOf unwraps it,
 * so success values need no wrapper.
 */
package app.util3;

import app.rewrite.NodeRewriter;

import java.io.Serializable;

public final class Result<T> implements Serializable {

  public static final Throwable throwableOf(Object value) {
    // Any value that is not a Failure, null included, counts as success and gives null.
    return value instanceof Result.Failure ? ((Result.Failure) value).throwable : null;
  }

  public static final class Failure implements Serializable {

    public final Throwable throwable;

    public Failure(Throwable throwable) {
      super();
      this.throwable = throwable;
    }

    @Override
    public boolean equals(Object other) {
      // Two failures are equal when their throwables match by nullSafeEquals.
      return other instanceof Result.Failure && NodeRewriter.nullSafeEquals(throwable, ((Result.Failure) other).throwable);
    }

    @Override
    public int hashCode() {
      return throwable.hashCode();
    }

    @Override
    public String toString() {
      // Writes a decoded prefix, then the throwable, then a closing parenthesis.
      return androidx.activity.result.a_2.a(decode(0, 8, 18627)).append(throwable).append(')').toString();
    }
    private static short[] scrambled = { 18565, 18594, 18602, 18607, 18614, 18609, 18598, 18667 };
    private static String decode(final int start, final int end, final int key) {
      final char[] buf = new char[end - start];
      for (int i = 0; i < end - start; i++) {
          buf[i] = (char)(scrambled[start + i] ^ key);
      }
      return new String(buf);
    }
  }
}
