/*
 * Wraps a text string and bases equality, hashing, ordering and toString on it. equals requires
 * the same runtime class, so a Model and a CacheKey holding the same text are unequal, while
 * hashCode and compareTo look at text alone.
 */
package app.text2;

import java.util.Objects;

import app.rewrite.NodeRewriter;

/**
 * Lightweight model wrapper around a text string.
 */
public class Model implements Comparable {
    private static short[] encoded = {
            3000, 2985, 3004, 2976, -17476, -17497, -17477, -17482, -17503, 30002, 29993, 30000,
            30000, 30076, 30015, 30013, 30002, 30002, 30003, 29992, 30076, 30014, 30009, 30076, 30015, 30013, 29999,
            29992, 30076, 29992, 30003, 30076, 30002, 30003, 30002, 30065, 30002, 29993, 30000, 30000, 30076, 29992,
            29989, 29996, 30009, 30076, 30001, 30013, 30066, 30008, 30009, 29988, 29992, 30009, 29998, 30066, 29993,
            30005, 30066, 29992, 29998, 30009, 30009, 30066, 30001, 30003, 30008, 30009, 30000, 30066, 29976, 30009,
            29988, 29973, 29992, 30009, 30001
    };
    public String text;

    public Model(String text) {
        // Text is checked here before it is stored, so hashCode, compareTo and toString read it
        // with no check of their own; text stays public, so a later assignment skips this check.
        NodeRewriter.checkNotNullMessage(text, decode(0, 4, 0xBC8));
        this.text = text;
    }

    /** The text, as the tree's name property reads it (ObjectPropertyDescriptor). */
    public String getPath() {
        return text;
    }

    private static String decode(final int base, final int limit, final int scale) {
        final char[] out = new char[limit - base];
        for (int i = 0; i < limit - base; ++i) {
            out[i] = (char)((encoded[base + i]) ^ scale);
        }
        return new String(out);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!NodeRewriter.nullSafeEquals(getClass(), obj == null ? null : obj.getClass())) {
            return false;
        }
        // After the class test only text is compared, so subclass fields such as CacheKey.scope
        // never decide equality.
        final Model model = (Model) Objects.requireNonNull(obj, decode(9, 77, 30044));
        if (!NodeRewriter.nullSafeEquals(text, model.text)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public int compareTo(final Object other) {
        // The cast comes before the null check, so a non-Model argument fails with
        // ClassCastException, while a null passes the cast and reaches checkNotNullMessage.
        final Model model = (Model)other;
        NodeRewriter.checkNotNullMessage(model, decode(4, 9, -17453));
        return text.compareTo(model.text);
    }

    @Override
    public String toString() {
        return text;
    }
}
