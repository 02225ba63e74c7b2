/*
 * Holds two types and a handler set in final fields; the set is kept as passed, not copied, so
 * later changes made through the caller's reference show here too.
 */
package app.binding2;

import java.util.Set;

import app.typemodel.Type;

import app.layout.Modifier2;

/**
 * Associates two types with a set of handlers.
 */
public class Binding {
    public final Type first;
    public final Type second;
    public final Set<Modifier2> handlers;

    public Binding(final Type first, final Type second, final String kind, final Set<Modifier2> handlers) {
        this.first = first;
        this.second = second;
        this.handlers = handlers;
    }
}
