/*
 * An abstract base that subclasses implement to show an activity's title and subtitle.
 */
package app.compat;

/**
 * The activity's action bar: its title and subtitle.
 */
public abstract class ActionBarBase {
    public abstract void setTitle(CharSequence title);

    public abstract void setSubtitle(CharSequence subtitle);
}
