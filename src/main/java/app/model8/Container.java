package app.model8;

import java.util.List;

/**
 * A node that exposes a list of Keyed entries.
 */
public interface Container extends Node {
    List<? extends Keyed> entries();
}
