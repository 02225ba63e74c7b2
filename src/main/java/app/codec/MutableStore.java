/*
 * Contract for a store that reads and writes values by typed key, including a read that stores a
 * default when nothing is there.
 */
package app.codec;

public interface MutableStore {
    <T> T getOrPut(TypedKey<T> key, T defaultValue);

    <T> T getValue(TypedKey<T> key);

    <T> void setValue(TypedKey<T> key, T value);
}
