/*
 * Carries the Java text of one class, which a callback reads through text().
 */
package app.store;

/**
 * The Java text of one class, as delivered to a SelectionPolicy callback.
 */
public interface Signal {
	String text();
}
