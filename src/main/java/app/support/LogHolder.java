/*
 * Gives the list helpers one shared logger, created once when the class loads.
 */
package app.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The logger of the list helpers. */
public final class LogHolder {
    public static final Logger LOG = LoggerFactory.getLogger(LogHolder.class);

    private LogHolder() {
    }
}
