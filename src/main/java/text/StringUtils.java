/*
 * All five methods return concat(first, second), whatever their names. Java concatenation writes a
 * null operand as "null", so valueOr("a", null) gives "anull". The private constructor prevents
 * instances.
 */
package text;

/**
 * The shrinker's outlined string joins: each returns its first string followed by its second.
 * Callers use it under several names.
 */
public final class StringUtils {
    private StringUtils() {}

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String append(String first, String second) {
        return concat(first, second);
    }

    public static String appendSuffix(String first, String second) {
        return concat(first, second);
    }

    public static String orDefault(String first, String second) {
        return concat(first, second);
    }

    public static String valueOr(String first, String second) {
        return concat(first, second);
    }
}
