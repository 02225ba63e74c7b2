/*
 * Immutable item exposing its size as index and its strings through Tracked, with rank fixed at 3.
 * Three accessors wrap one string field each in an anonymous adapter: parent over note, profile
 * over label and origin over name. Each returns null instead of an adapter when its field is null,
 * so callers must check before use.
 */
package model2;

import app.feed.Labeled;
import app.feed.Valued;
import app.impl.LabeledBase;
import app.impl.ValuedBase;
import app.records2.Tracked;

public class LinkedItem extends BaseItem implements Tracked {
    public final int size;
    public final String name;
    public final String label;
    public final String note;

    public LinkedItem(int id, int size, String name, String label, String note) {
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
    public int index() {
        return size;
    }

    @Override
    public int rank() {
        return 3;
    }

    @Override
    public String summary() {
        return note;
    }

    @Override
    public Labeled parent() {
        // A new adapter is built on every call, so repeated calls never return the same instance;
        // it reads note through LinkedItem.this, and since the field is final the text it reports
        // cannot change.
        return this.note == null ? null : new LabeledBase() {
            @Override
            public String getText() {
                return LinkedItem.this.note;
            }
        };
    }

    @Override
    public Valued profile() {
        return this.label == null ? null : new ValuedBase() {
            @Override
            public String label() {
                return LinkedItem.this.label;
            }
        };
    }

    @Override
    public Labeled origin() {
        return this.name == null ? null : new LabeledBase() {
            @Override
            public String getText() {
                return LinkedItem.this.name;
            }
        };
    }
}
