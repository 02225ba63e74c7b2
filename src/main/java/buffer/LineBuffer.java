/*
 * Collects written characters in memory. flush and close do nothing, so the text can still be read
 * through toString after closing.
 */
package buffer;

import java.io.Writer;

/**
 * A Writer into a StringBuilder; toString gives what was written.
 */
public class LineBuffer extends Writer {

  private final StringBuilder builder;

  public LineBuffer(int capacity) {
    // capacity only presizes the builder and does not limit growth.
    this.builder = new StringBuilder(capacity);
  }

  @Override
  public void write(char[] chars, int offset, int length) {
    builder.append(chars, offset, length);
  }

  @Override
  public void flush() {
  }

  @Override
  public void close() {
  }

  @Override
  public String toString() {
    return builder.toString();
  }
}
