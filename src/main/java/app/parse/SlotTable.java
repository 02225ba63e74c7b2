/*
 * Public state for a table of Slot entries: a 100-element array, top and mark starting at -1, size
 * at 0 and modified at false.
 */
package app.parse;

public class SlotTable {

    public Slot[] slots;

    public int top;

    public boolean modified;

    public int mark;

    public int size;

    public SlotTable() {
        this.slots = new Slot[100];
        this.top = -1;
        this.modified = false;
        this.mark = -1;
        this.size = 0;
    }
}
