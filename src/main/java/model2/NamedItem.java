/*
 * Immutable item exposing size as level and name, label and note as title, label and summary under
 * Ranked, with rank fixed at 5. Constructor arguments are stored without checks, so null strings
 * reach callers unchanged.
 */
package model2;

import app.records2.Ranked;

public class NamedItem extends BaseItem implements Ranked {
    public final int size;
    public final String name;
    public final String label;
    public final String note;

    public NamedItem(int id, int size, String name, String label, String note) {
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
    public int level() {
        return size;
    }

    @Override
    public int rank() {
        return 5;
    }

    @Override
    public String summary() {
        return note;
    }
}
