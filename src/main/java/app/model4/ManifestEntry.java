/*
 * An immutable pair of a non-null Slot key and Payload value. Ordering compares the key first and
 * the value only on a tie, while equality and hashing use both fields together. Null-check
 * messages and the toString separator are decoded from a private XOR table.
 */
package app.model4;

import java.util.Objects;

import values.Payload;
import values.Slot;

/**
 * Helper class for a single entry in a Manifest.
 */
public final class ManifestEntry implements Comparable<ManifestEntry> {

    /**
     * The key for this entry.
     */
    public final Slot key;
    /**
     * The value for this entry.
     */
    public final Payload value;

    /**
     * Construct a Manifest entry with the given key and value.
     *
     * @param key entry key
     * @param value entry value
     */
    public ManifestEntry(final Slot key, final Payload value) {
        // Both nulls are refused at construction, so compareTo, equals and hashCode can
        // dereference the fields without checking them.
        Objects.requireNonNull(key, decodeString(0, 12, 9973));
        Objects.requireNonNull(value, decodeString(12, 25, 7144));
        this.key = key;
        this.value = value;
    }

    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            result[k] = (char) (encodedStrings[start + k] ^ key);
        }
        return new String(result);
    }

    @Override
    public int compareTo(final ManifestEntry that) {
        // With equal keys the payloads decide, so two entries for the same slot still get a total
        // order.
        int result = this.key.compareTo(that.key);
        if (result != 0) {
            return result;
        }
        return this.value.compareTo(that.value);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof ManifestEntry)) {
            return false;
        }
        final ManifestEntry that = (ManifestEntry) o;
        return this.key.equals(that.key) && this.value.equals(that.value);
    }

    @Override
    public int hashCode() {
        // The key hash is multiplied by 31 before the value hash is added, so swapping the two
        // parts changes the result.
        int code = this.key.hashCode();
        code = code * 31 + this.value.hashCode();
        return code;
    }

    @Override
    public String toString() {
        // The key is printed with describe, but the value is printed with its own toString, and a
        // single decoded char sits between them.
        return this.key.describe()
                + decodeString(25, 26, 21395)
                + this.value;
    }

    /**
     * The calls read the slices [0,12) for the key message, [12,25) for the value message and
     * [25,26) for the separator.
     */
    private static short[] encodedStrings = new short[]{
        (short) 9883, (short) 9876, (short) 9880, (short) 9872,
        (short) 9941, (short) 9928, (short) 9928, (short) 9941, (short) 9883, (short) 9856, (short) 9881, (short) 9881,
        (short) 7070, (short) 7049, (short) 7044, (short) 7069, (short) 7053, (short) 7112, (short) 7125, (short) 7125,
        (short) 7112, (short) 7046, (short) 7069, (short) 7044, (short) 7044, (short) 21417
    };
}
