/*
 * Declares a two-argument function whose only method is named c.
 */
package app.text3;

/**
 * A function of two arguments (the Kotlin Function2 shape); c is its invoke.
 */
public interface Function2<P1, P2, R> {

  R c(P1 p1, P2 p2);
}
