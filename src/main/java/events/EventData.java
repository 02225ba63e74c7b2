package events;

/**
 * A piece of an event passed along a chain of event listeners; the listeners only forward it.
 */
public interface EventData {
}
