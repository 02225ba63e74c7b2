/*
 * Adds to Visitable the one thing a named type declaration must give: its name.
 */
package app.tree;

/**
 * A type declaration: what a compilation unit (holder.Holder) holds and what the passes visit.
 */
public interface Nameable extends Visitable {
    String getName();
}
