/*
 * Provides two string comparers, case-sensitive and case-insensitive, each serving both as a
 * Comparator for ordering and as an Equivalence for equality tests. The private constructor keeps
 * other subclasses out.
 */
package app.collect;

import java.util.Comparator;

/**
 * The equivalence of strings.
 */
public abstract class StringEquivalence implements Comparator<String>, Equivalence<String> {

    public static final StringEquivalence CASE_SENSITIVE;

    public static final StringEquivalence CASE_INSENSITIVE;

    static {
        CASE_SENSITIVE = new StringEquivalence() {
            @Override
            public int compare(String str, String otherStr) {
                // A null first argument is equal to another null and sorts before any non-null
                // string.
                if (str == null) {
                    return (otherStr == null) ? 0 : -1;
                } else {
                    return str.compareTo(otherStr);
                }
            }

            @Override
            public boolean equivalent(String str, String otherStr) {
                if (str == null) {
                    return (otherStr == null);
                } else {
                    return str.equals(otherStr);
                }
            }
        };

        CASE_INSENSITIVE = new StringEquivalence() {
            @Override
            public int compare(String str, String otherStr) {
                // Ordering is left to the standard case-insensitive comparator on String.
                return String.CASE_INSENSITIVE_ORDER.compare(str, otherStr);
            }

            @Override
            public boolean equivalent(String str, String otherStr) {
                // Null is equivalent only to null; otherwise equalsIgnoreCase decides, so "ABC"
                // and "abc" match.
                if (str == null) {
                    return (otherStr == null);
                } else {
                    return str.equalsIgnoreCase(otherStr);
                }
            }
        };
    }

    private StringEquivalence() {
    }
}
