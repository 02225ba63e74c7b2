package app.recycler;

/**
 * Holder variant that reports a selection id.
 */
public abstract class SingleSelectionHolder<D> extends ViewHolderBase<D> {

    protected SingleSelectionHolder() {
        super(null);
    }

    public abstract int getSelectionId();

}
