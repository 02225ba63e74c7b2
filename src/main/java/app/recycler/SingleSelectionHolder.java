/*
 * Base for holders that each report an integer selection id.
 */
package app.recycler;

import android.view.View;

public abstract class SingleSelectionHolder<D> extends ViewHolderBase<D> {

    protected SingleSelectionHolder(View itemView) {
        super(itemView);
    }

    public abstract int getSelectionId();

}
