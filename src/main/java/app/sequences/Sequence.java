/*
 * Declares a single method, iterator(); implementations supply the values it walks.
 */
package app.sequences;

import java.util.Iterator;

/**
 * A lazily walked series of values (the Kotlin Sequence shape): each iterator() call walks it
 * afresh.
 */
public interface Sequence<T> {

  Iterator<T> iterator();
}
