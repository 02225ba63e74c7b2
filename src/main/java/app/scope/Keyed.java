/*
 * Lets an object report the ScopeKey it is registered under.
 */
package app.scope;

public interface Keyed {

  public <T extends Keyed> ScopeKey<T> getKey();
}
