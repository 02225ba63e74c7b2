/*
 * Event holding a public DelegatingLogger and a public Object array, both null until assigned.
 */
package store;

import app.logging.DelegatingLogger;

public class Slot implements Event {
    public DelegatingLogger value;
    public Object[] values;
}
