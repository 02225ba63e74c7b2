/*
 * Scope data lives in a y_2 store that starts as the shared EMPTY object. Every write goes through
 * ensureStore, which first swaps in a store of this scope's own. Reads go straight to the current
 * store, so a scope that was never written gets EmptyScope's null, false or empty-list answers.
 */
package app.scope;

import androidx.appcompat.widget.y_2;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseScope implements ScopeApi {

  /**
   * One instance is shared by every unwritten scope, so it must not be written to; that is why
   * writers call ensureStore.
   */
  public static final y_2 EMPTY = new EmptyScope();

  public y_2 store = EMPTY;

  @Override
  public <T> void addValue(ScopeKey<Bucket<T>> key, T value) {
    y_2 s = ensureStore();
    // Finds the bucket for this key, or creates one and stores it under its own key so later calls
    // add to the same list. Duplicate values are kept.
    Bucket<T> object = s.I(key);
    if (object  == null) {
      object = new Bucket<T>(key);
      ((Map) s.i).put(object.key, object);
    }
    object.items.add(value);
  }

  @Override
  public void addObserver(FilterSet observer) {
    ((Set) ensureStore().h).add(observer);
  }

  @Override
  public void registerComponent(Keyed component) {
    ((Map) ensureStore().i).put(component.getKey(), component);
  }

  /**
   * Copies only when o's store reports non-empty; o's components replace any here with the same
   * key.
   */
  public void mergeFrom(BaseScope o) {
    y_2 object = o.store;
    if (!object.V()) {
      y_2 s = ensureStore();
      ((Set) s.h).addAll((Set) object.h);
      ((Map) s.i).putAll((Map) object.i);
    }
  }

  @Override
  public <T extends Keyed> boolean hasKey(ScopeKey<T> key) {
    return store.H(key);
  }

  @Override
  public <T> List<T> getAll(ScopeKey<Bucket<T>> key) {
    return store.K(key);
  }

  @Override
  public <T extends Keyed> T get(ScopeKey<T> key) {
    return store.I(key);
  }

  @Override
  public boolean hasObserver(FilterSet observer) {
    return store.G(observer);
  }

  @Override
  public void removeObserver(FilterSet observer) {
    store.j0(observer);
  }

  public String dump() {
    return store.toString();
  }

  // Replaces the shared empty placeholder with a writable store on first write.
  public final y_2 ensureStore() {
    y_2 s = store;
    if (s == EMPTY) {
      s = new y_2(5);
      store = s;
    }
    return s;
  }


  public boolean isEmpty() {
    return store.V();
  }
}
