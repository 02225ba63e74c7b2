/*
 * Callback interface with one no-argument method; X appears in no signature.
 */
package app.crypto3;

public interface Action<X> {
	void execute();
}
