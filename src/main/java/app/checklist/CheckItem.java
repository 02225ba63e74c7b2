package app.checklist;

import android.graphics.drawable.Drawable;

import app.util3.k_2;

import app.text3.l_2;

public final class CheckItem {
    public Drawable icon;
    public boolean checked;
    /**
     * Defaults to a listener that ignores the value, so toggling works without a callback.
     */
    public l_2<? super Boolean, k_2> onCheckedChange = IgnoreCheckListener.INSTANCE;
    public String title = "";
}
