package model2;

import app.feed.Labeled;
import app.impl.LabeledBase;
import app.records2.Linked;

/**
 * Item wrapping one text string: tag returns it, owner wraps it in a new LabeledBase adapter on
 * each call or returns null when text is null, and rank is fixed at 9.
 */
public class TextItem extends BaseItem implements Linked {
    public final String text;

    public TextItem(int id, String text) {
        super(id);
        this.text = text;
    }

    @Override
    public int rank() {
        return 9;
    }

    @Override
    public String tag() {
        return text;
    }

    @Override
    public Labeled owner() {
        return this.text == null ? null : new LabeledBase() {
            @Override
            public String getText() {
                return TextItem.this.text;
            }
        };
    }
}
