/*
 * Returns a new StringBuilder holding message, then index in decimal, then tail. For example, ("at
 * ", 3, ":") gives "at 3:". Nothing is shared between calls.
 */
package androidx.appcompat.widget;

/**
 * The project's own string-building outline that the shrinker placed under this package name: a
 * builder holding a message, a number and a closing piece (callers go on appending to it).
 */
public final class t0_2 {
    private t0_2() {
    }

    public static StringBuilder a(String message, int index, String tail) {
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        sb.append(index);
        sb.append(tail);
        return sb;
    }
}
