/*
 * Key object that takes a unique int id from a shared atomic counter and carries a name. Equality
 * is identity and the hash is the id, so two keys with the same name are still distinct. ValueMap
 * implementations match entries on this id.
 */
package app.codec;

import androidx.appcompat.widget.x_2;

import app.util2.RingBuffer;

import app.util8.CoreUtils;

import java.lang.ref.ReferenceQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class TypedKey<T> {

    private static short [] encodedChars={3028,3035,3031,3039,21731,21709,21713,21632,29934};
    /**
     * Shared by all keys; getAndIncrement hands each construction a distinct id even when keys are
     * created on several threads.
     */
    public static final AtomicInteger counter = new AtomicInteger();
    public final int id;
    public final String name;

    static {
        RingBuffer<Object> ringBuffer = new RingBuffer<>();
        ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    }

    public TypedKey(String str) {
        this.id = counter.getAndIncrement();

        CoreUtils.checkNotNull(str, decodeString(0, 4, 3002));
        this.name = str;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end-start];
        for (int i = 0; i < end-start; i++) {
            chars[i] = (char) (encodedChars[start+i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this;
    }

    @Override
    public final int hashCode() {
        return this.id;
    }

    @Override
    public String toString() {
        // The text is the name placed between two fixed pieces built by decodeString.
        StringBuilder sb = androidx.activity.result.a_2.a(decodeString(4, 8, 21672));

        return x_2.a(sb, this.name, decodeString(8, 9, 29895));
    }
}
