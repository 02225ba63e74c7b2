// Stand-in for androidx.lifecycle.Lifecycle (with the role of LifecycleRegistry): the state of an
// owner, and the listeners told of each change.
package androidx.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Lifecycle {

    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }

    private State state = State.INITIALIZED;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public State getCurrentState() {
        return state;
    }

    /** Moves to the given state and tells every listener; a destroyed lifecycle stays destroyed. */
    public void setCurrentState(State next) {
        if (state == next || state == State.DESTROYED) return;
        state = next;
        for (Runnable listener : listeners) listener.run();
    }

    /**
     * Unlike LifecycleRegistry.addObserver, a new listener is not brought up to the current state;
     * it only runs on later changes.
     */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }
}
