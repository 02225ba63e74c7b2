/*
 * Contract for a scope: typed lookups of single components, bucket lookups and appends for lists
 * of values, and adding, checking and removing FilterSet observers.
 */
package app.scope;

import java.util.List;

public interface ScopeApi {

  public <T extends Keyed> boolean hasKey(ScopeKey<T> key);

  public <T> List<T> getAll(ScopeKey<Bucket<T>> key);

  public <T> void addValue(ScopeKey<Bucket<T>> key, T value);

  public <T extends Keyed> T get(ScopeKey<T> key);

  public boolean hasObserver(FilterSet observer);

  public void removeObserver(FilterSet observer);

  public void addObserver(FilterSet observer);

  public void registerComponent(Keyed component);
}
