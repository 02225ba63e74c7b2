/*
 * Declares a function from one P1 argument to an R through invoke.
 */
package app.text3;

/**
 * A function of one argument (the Kotlin Function1 shape).
 */
public interface Function1<P1, R> {

  R invoke(P1 p1);
}
