/*
 * An abstract activity base whose subclasses supply their action bar through getBar.
 */
package app.compat;

import androidx.fragment.app.q_2;

/**
 * An activity with a support action bar; getBar() returns it, or null when there is none.
 */
public abstract class CompatActivity extends q_2 {
    public abstract ActionBarBase getBar();
}
