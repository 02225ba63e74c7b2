/*
 * Item with no fields beyond the id; rank is fixed at 8.
 */
package model2;

public class PlainItem extends BaseItem {
    public PlainItem(int id) {
        super(id);
    }

    @Override
    public int rank() {
        return 8;
    }
}
