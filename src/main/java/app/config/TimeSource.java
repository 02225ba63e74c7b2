/*
 * Declares one method, nowMillis, which returns a time as a long count of milliseconds.
 */
package app.config;

/**
 * A part of a class file read in sequence that reports where it ends (the position just past
 * it), so the reader can go on from there.
 */
public interface TimeSource {
	long nowMillis();
}
