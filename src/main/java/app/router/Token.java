/*
 * isValid reports whether kind is set. A new Token starts with kind null and so is invalid.
 */
package app.router;

import app.model6.NodeKind;

/**
 * A unit of work with its current state; it is valid once it has a state.
 */
public class Token {
    public NodeKind kind;

    public boolean isValid() {
        return kind != null;
    }
}
