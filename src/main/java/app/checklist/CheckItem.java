/*
 * Mutable checklist row model whose title defaults to empty and whose callback defaults to a
 * listener that ignores toggles.
 */
package app.checklist;

import android.graphics.drawable.Drawable;

import app.util3.Marker;

import app.text3.Function1;

public final class CheckItem {
    public Drawable icon;
    public boolean checked;
    public Function1<? super Boolean, Marker> onCheckedChange = IgnoreCheckListener.INSTANCE;
    public String title = "";
}
