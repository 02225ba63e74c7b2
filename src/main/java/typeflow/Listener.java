/*
 * Callback taking the Node it concerns; Node keeps these in listeners.
 */
package typeflow;

public interface Listener {
    void onChanged(Node node);
}
