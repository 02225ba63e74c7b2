/*
 * Defines typed tokens, each of which gets a unique ordinal from a shared atomic counter and
 * registers itself in a 512-slot table at that ordinal. The counter is incremented before the
 * bound check, so construction fails from the 513th token on, with every later attempt failing
 * too.
 */
package html.select;

import java.util.concurrent.atomic.AtomicInteger;

import app.util8.CoreUtils;

@SuppressWarnings({"unchecked"})
public class TokenType<T> {
  public final static TokenType<?>[] registry = new TokenType<?>[512];
  public final static AtomicInteger counter = new AtomicInteger();

  public final int ordinal;
  public final String name;
  public final Class<T> type;
  public final T value;

  private static short[] encodedErrors = new short[]{
    7580, 7581, 7574, 7575, 7590, 7563, 7554, 7575,
    4454, 4445, 4445, 4370, 4447, 4435, 4444, 4427, 4370, 4416, 4445, 4446, 4439, 4417, 4370, 4433,
    4416, 4439, 4435, 4422, 4439, 4438, 4371
  };

  private static String decodeError(int fromIndex, int toIndex, int keyMask) {
    char[] buf = new char[toIndex - fromIndex];
    for (int i = 0; i < toIndex - fromIndex; i++) {
      buf[i] = (char) (encodedErrors[fromIndex + i] ^ keyMask);
    }
    return new String(buf);
  }

  public TokenType(String name, Class<T> type, T value) {
    super();
    // type must not be null; name and value may be null.
    CoreUtils.checkNotNull(type, decodeError(0, 8, 7666));
    this.type = type;
    // getAndIncrement keeps ordinals unique across threads; they run 0, 1, 2 in construction
    // order.
    this.ordinal = counter.getAndIncrement();
    if (this.ordinal >= registry.length) {
      throw new IllegalStateException(decodeError(8, 31, 4402));
    }
    this.name = name;
    this.value = value;
    registry[this.ordinal] = this;
  }

  @Override
  public String toString() {
    return this.name;
  }
}
