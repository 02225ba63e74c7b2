/*
 * Searches the direct children of a root view, in child order, for a view with the given id, and
 * returns the first match or null.
 */
package app.binding;

import android.view.View;
import android.view.ViewGroup;

/**
 * View binding lookups: the first view with an id below a root view (the root itself excluded).
 */
public final class ViewFinder {
    private ViewFinder() {}

    public static View findChildViewById(View rootView, int id) {
        // A plain view has no children, so nothing below it can match.
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            // findViewById also checks the child itself, so a matching direct child is returned
            // before anything under later children.
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) return found;
        }
        return null;
    }
}
