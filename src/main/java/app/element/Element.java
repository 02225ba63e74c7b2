package app.element;

/**
 * An element of a listing that may be hidden from it.
 */
public class Element {
    public boolean hidden;
}
