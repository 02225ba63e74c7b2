/*
 * Gives the state checks one shared logger, created once when the class loads.
 */
package app.state;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The logger of the state checks. */
public final class StateLogHolder {
    public static final Logger LOG = LoggerFactory.getLogger(StateLogHolder.class);

    private StateLogHolder() {
    }
}
