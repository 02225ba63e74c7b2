/*
 * Immutable item holding a size and three strings, exposed through Graded: title returns name,
 * label returns label, depth returns size, summary returns note, and rank is fixed at 6. No
 * constructor argument is checked, so null strings reach the accessors unchanged.
 */
package model2;

import app.records2.Graded;

public class LabeledItem extends BaseItem implements Graded {
    public final int size;
    public final String name;
    public final String label;
    public final String note;

    public LabeledItem(int id, int size, String name, String label, String note) {
        super(id);
        this.size = size;
        this.name = name;
        this.label = label;
        this.note = note;
    }

    @Override
    public String title() {
        return name;
    }

    @Override
    public String label() {
        return label;
    }

    @Override
    public int depth() {
        return size;
    }

    @Override
    public int rank() {
        return 6;
    }

    @Override
    public String summary() {
        return note;
    }
}
