/*
 * Callback given a string key and a DataBuffer, returning whether the check succeeded.
 */
package app.types;

public interface ReaderCheck {
  boolean check(String key, DataBuffer buffer);
}
