/*
 * Gives each caller a new StringBuilder holding the three pieces in argument order, with nothing
 * between them; a null piece is appended as the text null.
 */
package androidx.activity.result;

/**
 * The project's own string-building outline that the shrinker placed under this package name: a
 * builder holding three pieces (callers go on appending to it).
 */
public final class e_2 {
    private e_2() {
    }

    public static StringBuilder a(String first, String second, String third) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        sb.append(third);
        return sb;
    }
}
