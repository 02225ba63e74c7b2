/*
 * A callback that receives a Binding; ListenerHolder keeps one inside a Result.
 */
package app.model9;

public interface PageListener {
   void onEvent(Binding binding);
}
