/*
 * Maps item flags to a view type and creates a holder for each type.
 */
package app.recycler;

import android.view.View;

public abstract class SelectionFactory<D> {

    public abstract ViewHolderBase<D> createHolder(View view, int type);

    public abstract int getItemType(int flags);
}
