/*
 * Abstract coroutine dispatcher base whose two constructors do nothing beyond calling the
 * superclass.
 */
package app.dispatch;

import coroutines.Dispatcher;

import app.collect2.Utils;

public abstract class DispatcherBase extends Dispatcher {
    public DispatcherBase(Utils marker) {}

    public DispatcherBase() {}
}
