// Stand-in for androidx.lifecycle.ViewModelProvider: gets a view model of a class from a store,
// creating it through the factory on first use.
package androidx.lifecycle;

public class ViewModelProvider {

    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    /** Makes a view model through its public no-argument constructor. */
    public static class NewInstanceFactory implements Factory {
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    private final a0_2 store;
    private final Factory factory;

    public ViewModelProvider(a0_2 store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        // No check for local or anonymous classes; the library throws IllegalArgumentException for
        // their null canonical name.
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName();
        ViewModel model = store.get(key);
        if (modelClass.isInstance(model)) return modelClass.cast(model);
        T created = factory.create(modelClass);
        store.put(key, created);
        return created;
    }
}
