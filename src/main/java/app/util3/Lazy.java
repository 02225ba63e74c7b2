/*
 * Works out a value on first request from a given action and keeps it. Once the value is set,
 * getValue reads the volatile field without locking; until then it takes a lock so the action runs
 * at most once. The Unset marker lets a computed null be kept too.
 */
package app.util3;

import app.rewrite.NodeRewriter;
import app.text3.Action;

import java.io.Serializable;

public final class Lazy<T> implements TypeRef<T>, Serializable {

  public Action<? extends T> initializer;

  public volatile Object value;

  public final Object lock;

  public Lazy(Action<? extends T> initializer, Object lock, int flags) {

    super();
    this.initializer = initializer;
    this.value = (Object) Unset.INSTANCE;
    this.lock = this;
  }

  @Override
  public T getValue() {
    // Fast path: a value that is already set comes back without locking, and volatile makes
    // another thread's write visible.
    Object _v1 = this.value;
    if (_v1 != Unset.INSTANCE) {
      return (T) _v1;
    }

    synchronized (lock) {
      // Checks again under the lock, since another thread may have finished while this one waited.
      Object _v2 = this.value;
      if (_v2 != Unset.INSTANCE) {
        return (T) _v2;
      }

      NodeRewriter.checkNotNull(initializer);
      T typedValue = (T) initializer.invoke();
      this.value = (Object) typedValue;
      // Drops the action once the value is stored. If invoke throws, value stays unset and the
      // next call runs the action again.
      initializer = null;
      return typedValue;
    }
  }

  @Override
  public String toString() {
    // Shows fixed text instead of calling getValue, so printing never starts the computation.
    return value != Unset.INSTANCE ? String.valueOf(getValue()) : decode(0, 31, 17472);
  }
  private static short[] scrambled = { 17420, 17441, 17466, 17465, 17504, 17462, 17441, 17452, 17461, 17445, 17504, 17454, 17455, 17460, 17504, 17449, 17454, 17449, 17460, 17449, 17441, 17452, 17449, 17466, 17445, 17444, 17504, 17465, 17445, 17460, 17518 };
  private static String decode(final int start, final int end, final int key) {
    final char[] buf = new char[end - start];
    for (int i = 0; i < end - start; i++) {
        buf[i] = (char)(scrambled[start + i] ^ key);
    }
    return new String(buf);
  }
}
