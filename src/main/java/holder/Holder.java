package holder;

import app.tree.Nameable;

/**
 * Holds a reference to a {@link Nameable}.
 */
public class Holder {

    /**
     * Public and mutable; the constructor stores the given reference as is.
     */
    public Nameable target;

    public Holder(Nameable target) {
        this.target = target;
    }

}
