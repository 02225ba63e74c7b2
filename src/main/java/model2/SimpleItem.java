/*
 * Item with no fields beyond the id; rank is fixed at 7.
 */
package model2;

public class SimpleItem extends BaseItem {
    public SimpleItem(int id) {
        super(id);
    }

    @Override
    public int rank() {
        return 7;
    }
}
