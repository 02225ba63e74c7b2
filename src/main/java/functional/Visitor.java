/*
 * Has a single method, so a lambda or a method reference can supply the action.
 */
package functional;

/**
 * An action taken on each item of a walk.
 */
public interface Visitor<T> {

   void accept(T item);
}
