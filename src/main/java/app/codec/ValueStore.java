/*
 * Holds a ValueMap that is replaced as a whole on every change. Writers read the current map,
 * derive a new one with put or remove, and install it with a compare-and-set on the volatile field
 * g. If another thread changed g in the meantime, the writer retries. Readers only read g, so each
 * read sees one complete map.
 */
package app.codec;

import app.util8.CoreUtils;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ValueStore implements MutableStore, Cloneable {

    private static short [] encodedChars={4030,4018,4013,4004,4028,4031,4017,4024,4002,4008,4014,4024,4015,4002,4016,4028,4013,4002,4022,4024,4004,11695};

    /**
     * Must stay a volatile reference field, because AtomicReferenceFieldUpdater only accepts
     * fields of that kind.
     */
    public volatile ValueMap g = ValueMap.EMPTY;

    public static final AtomicReferenceFieldUpdater<ValueStore, ValueMap> UPDATER;

    static {
        new TypedKey<>(decodeString(0, 21, 4093));
        UPDATER = AtomicReferenceFieldUpdater.newUpdater(ValueStore.class, ValueMap.class, decodeString(21, 22, 11720));
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            chars[i] = (char) (encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }

    /**
     * super.clone copies the field g, so the copy starts with the same map reference. After that,
     * each store swaps only its own field.
     */
    @Override
    public Object clone() {
        try {
            return (ValueStore) super.clone();
        } catch (CloneNotSupportedException e) {
            // Only reached if cloning is unsupported, which cannot happen here because the class
            // implements Cloneable.
            throw CoreUtils.asRuntimeException(e);
        }
    }

    /**
     * Same shallow copy as clone, but typed as ValueStore and final.
     */
    public final ValueStore copy() {
        try {
            return (ValueStore) super.clone();
        } catch (CloneNotSupportedException e) {
            throw CoreUtils.asRuntimeException(e);
        }
    }

    @Override
    public <T> T getOrPut(TypedKey<T> key, T value) {
        while (true) {
            // Snapshot that the compare-and-set below checks against.
            ValueMap oldValueMap = this.g;
            Object current = this.g.get(key);
            if (current != null) {
                return (T) current;
            }
            // A null default removes the key instead of storing null.
            ValueMap newValueMap = value == null ? oldValueMap.remove(key) : oldValueMap.put(key, value);
            // An unchanged map needs no write. Otherwise the compare-and-set fails when g was
            // replaced after the snapshot, and the loop tries again.
            if (newValueMap == oldValueMap || UPDATER.compareAndSet(this, oldValueMap, newValueMap)) {
                return value;
            }
        }
    }

    @Override
    public <T> T getValue(TypedKey<T> key) {
        return this.g.get(key);
    }

    /** The value stored under key (the same as getValue). */
    public <T> T getAttribute(TypedKey<T> key) {
        return getValue(key);
    }

    @Override
    public <T> void setValue(TypedKey<T> key, T value) {
        while (true) {
            ValueMap oldValueMap = this.g;
            // A null value deletes the entry, so a later getValue returns null.
            ValueMap newValueMap = value == null ? oldValueMap.remove(key) : oldValueMap.put(key, value);
            if (newValueMap == oldValueMap || UPDATER.compareAndSet(this, oldValueMap, newValueMap)) {
                return;
            }
        }
    }
}
