package app.model8;

import app.codes.ElementDesc;

/**
 * Base contract for most interfaces here: an ElementDesc source and an int count.
 */
public interface Node {
    ElementDesc source();
    int count();
}
