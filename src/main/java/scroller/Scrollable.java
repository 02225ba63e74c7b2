/*
 * Lets a view hand the scroller its own Helper instead of the default one.
 */
package scroller;

/**
 * A view that brings its own fast-scroll helper.
 */
public interface Scrollable {
    SlidePanel.Helper getHelper();
}
