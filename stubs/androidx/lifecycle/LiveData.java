// Stand-in for androidx.lifecycle.LiveData: a value held on the main thread and handed to its
// observers while their owner is at least started; e(owner, observer) is observe, d() getValue.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();

    private Object data = NOT_SET;
    private int version = -1;
    private final Map<Observer<? super T>, Binding> observers = new LinkedHashMap<>();

    public LiveData() {}

    public LiveData(T value) {
        data = value;
        version = 0;
    }

    private final class Binding implements Runnable {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        int lastVersion = -1;

        Binding(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        boolean active() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        @Override
        public void run() {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                removeObserver(observer);
            } else {
                considerNotify(this);
            }
        }
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        // Real LiveData throws when this observer is already bound to another owner; here a repeat
        // call is ignored whatever the owner.
        if (observers.containsKey(observer)) return;
        Binding binding = new Binding(owner, observer);
        observers.put(observer, binding);
        owner.getLifecycle().addListener(binding);
        considerNotify(binding);
    }

    public void e(LifecycleOwner owner, o_2 observer) {
        observe(owner, observer);
    }

    public void removeObserver(Observer<? super T> observer) {
        Binding binding = observers.remove(observer);
        if (binding != null) binding.owner.getLifecycle().removeListener(binding);
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(Binding binding) {
        if (!binding.active() || data == NOT_SET || binding.lastVersion >= version) return;
        binding.lastVersion = version;
        binding.observer.onChanged((T) data);
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return data == NOT_SET ? null : (T) data;
    }

    public T d() {
        return getValue();
    }

    protected void setValue(T value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        version++;
        data = value;
        for (Binding binding : new ArrayList<>(observers.values())) considerNotify(binding);
    }

    protected void postValue(T value) {
        // Real postValue keeps only the newest pending value, so quick posts deliver once; here
        // each post runs its own setValue.
        new Handler(Looper.getMainLooper()).post(() -> setValue(value));
    }
}
