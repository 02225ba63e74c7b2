/*
 * Item carrying a final count beside its id; count() returns the stored value and rank is fixed at
 * 10.
 */
package model2;

import app.records2.Weighted;

public class CountedItem extends BaseItem implements Weighted {
    public final int count;

    public CountedItem(int id, int count) {
        super(id);
        this.count = count;
    }

    @Override
    public int count() {
        return count;
    }

    @Override
    public int rank() {
        return 10;
    }
}
