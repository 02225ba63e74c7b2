package store;

/**
 * A recorded logging event (Slot holds one) that a delegate logger can take through a public
 * method with an Event parameter.
 */
public interface Event {
}
