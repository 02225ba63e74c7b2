/*
 * Holds an optional value. present is false only in the no-argument form; a null passed to the
 * other constructor still counts as present.
 */
package app.config;

public class Maybe<T> {
    public static final Maybe EMPTY = new Maybe();

    public final T       value;
    public final boolean present;


    public Maybe() {
        present = false;
        value = null;
    }



    public Maybe(final T value) {
        this.value = value;
        present = true;
    }
}
