package app.source;

import app.store.CacheStore;

/**
 * The class source the engine reads from during one run: a CacheStore (list a jar's entries,
 * resolve a path, fetch a class's bytes) that is also told which input the run is on.
 */
public interface SourceProvider extends CacheStore {
	/** The input being analysed and the path classes are read relative to (both may be null). */
	void setContext(String inputPath, String relativePath);
}
