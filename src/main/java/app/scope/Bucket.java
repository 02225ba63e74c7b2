/*
 * Holds a growable, ordered list of values under a key typed to the bucket itself, so BaseScope
 * can store it like any other keyed component.
 */
package app.scope;

import app.format.Operator;

import java.util.ArrayList;
import java.util.List;

public class Bucket<T> implements Keyed {

  public final ScopeKey<Bucket<T>> key;
  public final List<T> items = new ArrayList<T>();

  public Bucket(ScopeKey<Bucket<T>> key) {
    super();
    this.key = key;
  }

  @Override
  public ScopeKey<Bucket<T>> getKey() {
    return key;
  }

  @Override
  public String toString() {
    return Operator.join(items);
  }
}
