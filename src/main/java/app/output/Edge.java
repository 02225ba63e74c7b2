/*
 * Receives progress reports: each path as it is read, then each type as it is processed.
 */
package app.output;

import app.typemodel.Type;

/**
 * Progress lines: the path being read and each type being analysed.
 */
public interface Edge {
	void log(String path);

	void logSource(Type type);
}
