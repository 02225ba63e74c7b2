package app.util8;

import app.text3.Action;
import app.text3.Function2;

/**
 * The binder of a custom popup item's view (shrunk name): binder.c(this, view) fills the view;
 * g dismisses the popup the item is in.
 */
public final class e_2 {
    public final Function2 binder;
    public Action g;

    public e_2(Function2 binder) {
        this.binder = binder;
    }
}
