package app.store;

import java.io.IOException;
import java.util.Collection;

import analysis.Pair;

/**
 * Key-value store interface.
 */
public interface CacheStore {
  /** Lists the entries for the given name. */
  Collection<String> list(String name);

  /** Stores a value under the given key. */
  void store(String name, String value);

  /** Loads the value for the given key. */
  String load(String name);

  /** Fetches raw bytes and an associated string for the given key. */
  Pair<byte[], String> fetchBytes(String name) throws IOException;

}
