package app.model8;

import app.feed.Loadable;

/**
 * An Entity that adds an int priority and a Loadable owner.
 */
public interface Item extends Entity {
    int priority();
    Loadable owner();
}
