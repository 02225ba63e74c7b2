// Stand-in for androidx.activity.ComponentActivity: an Activity that is a LifecycleOwner and keeps
// a ViewModelStore; h() is getViewModelStore, m() getDefaultViewModelProviderFactory.
package androidx.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.a0_2;

public class ComponentActivity extends Activity implements LifecycleOwner {
    private final Lifecycle lifecycle = new Lifecycle();
    private a0_2 viewModelStore;
    private ViewModelProvider.Factory defaultFactory;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public a0_2 h() {
        if (viewModelStore == null) {
            Object kept = getLastNonConfigurationInstance();
            viewModelStore = kept instanceof a0_2 ? (a0_2) kept : new a0_2();
        }
        return viewModelStore;
    }

    public ViewModelProvider.Factory m() {
        // The real activity's default factory is a SavedStateViewModelFactory, while
        // NewInstanceFactory here only builds models that have a no-argument constructor.
        if (defaultFactory == null) defaultFactory = new ViewModelProvider.NewInstanceFactory();
        return defaultFactory;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return viewModelStore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        if (viewModelStore != null && !isChangingConfigurations()) viewModelStore.clear();
        super.onDestroy();
    }
}
