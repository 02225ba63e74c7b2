// Stand-in for androidx.fragment.app.FragmentViewLifecycleOwner under its shrunk name: the
// lifecycle of a fragment's view, from its creation to its removal.
package androidx.fragment.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

public class w0_2 implements LifecycleOwner {
    private final Lifecycle lifecycle = new Lifecycle();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
