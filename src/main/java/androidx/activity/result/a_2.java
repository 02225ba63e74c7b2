/*
 * Gives each caller a new StringBuilder that already holds the text, so builders are never shared
 * between calls.
 */
package androidx.activity.result;

/**
 * The app's own string-building outline that the shrinker placed under this package name: starts a
 * StringBuilder with the given text (callers go on appending to it).
 */
public final class a_2 {
    /**
     * The private constructor means the class is used only through its static method.
     */
    private a_2() {
    }

    public static StringBuilder a(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        return sb;
    }
}
