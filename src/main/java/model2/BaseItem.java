/*
 * Abstract base that stores a final id and returns it as the Scored score.
 */
package model2;

import app.records2.Scored;

public abstract class BaseItem implements Scored {
    public final int id;

    public BaseItem(int id) {
        this.id = id;
    }

    @Override
    public int score() {
        return id;
    }
}
