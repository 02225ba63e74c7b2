/*
 * Generic type over three type parameters that declares no methods.
 */
package app.functional;

public interface Triad<X, Y, Z> {
}
