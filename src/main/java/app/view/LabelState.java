package app.view;

import android.view.View;

/**
 * An accessibility action of a view: perform runs it with its arguments (Row).
 */
public interface LabelState {
    /** The arguments of one action. */
    interface Row {}

    boolean perform(View view, Row arguments);
}
