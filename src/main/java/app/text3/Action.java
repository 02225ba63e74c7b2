/*
 * Declares a no-argument function that gives an R through invoke.
 */
package app.text3;

/**
 * A function of no arguments (the Kotlin Function0 shape): Lambda subclasses implement it and
 * Lazy runs it once to get its value.
 */
public interface Action<R> {

  R invoke();
}
