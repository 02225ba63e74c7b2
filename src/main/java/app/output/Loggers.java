/*
 * Hands out the java.util.logging logger named after a class, set to drop messages below WARNING.
 */
package app.output;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The engine's loggers: one per class, named after it, reporting warnings and worse (the
 * per-entry detail some classes log stays quiet).
 */
public class Loggers {
	public static Logger getLogger(Class<?> owner) {
		Logger logger = Logger.getLogger(owner.getName());
		// Loggers with the same name are shared, so each call sets that shared logger's level
		// again.
		logger.setLevel(Level.WARNING);
		return logger;
	}
}
