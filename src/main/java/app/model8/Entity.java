package app.model8;

import app.feed.Loadable;

/**
 * A node with a Loadable anchor and an int radius.
 */
public interface Entity extends Node {
    Loadable anchor();
    int radius();
}
