/*
 * Finishes a builder the caller already started: both pieces are appended to that same builder,
 * which stays changed afterwards, and its full text is returned.
 */
package androidx.appcompat.widget;

/**
 * The app's own string-building outline that the shrinker placed under this package name: appends
 * two more pieces to a builder and returns the whole text.
 */
public final class x_2 {
    private x_2() {
    }

    public static String a(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }
}
