/*
 * Keeps one animator holder per view in a static weak map, so an entry lasts only while its view
 * is reachable elsewhere.
 */
package e0;

import android.view.View;

import java.util.WeakHashMap;

/**
 * View helpers (shrunk name): a holds the property animator of each view that has one, weakly.
 */
public final class o_2 {
    private o_2() {}

    public static final WeakHashMap<View, p_2> a = new WeakHashMap<>();

    /** The view's animator holder, made on first use. */
    public static p_2 b(View view) {
        // computeIfAbsent builds a holder only for a view not yet in the map, so later calls get
        // the same holder back.
        return a.computeIfAbsent(view, p_2::new);
    }
}
