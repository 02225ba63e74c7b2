// Stand-in for androidx.lifecycle.ViewModel: state kept by a ViewModelStore (a0_2) for its owner.
package androidx.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {}

    final void clear() {
        // Only onCleared; the library also closes attached closeables.
        onCleared();
    }
}
