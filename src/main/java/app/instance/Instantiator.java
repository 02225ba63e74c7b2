/*
 * A single-method factory: create returns an instance of the class the implementation stands for.
 */
package app.instance;

/**
 * Makes new instances of one class, possibly without running a constructor.
 */
public interface Instantiator<T> {

  Object create();
}
