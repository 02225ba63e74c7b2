// Stand-in for androidx.lifecycle.ViewModelLazy under its shrunk name: the view model of a class
// from the owner's store (made by the factory on first use), fetched on the first getValue().
package androidx.lifecycle;

import app.reflection.ClassReference;
import app.text3.Action;
import app.util3.TypeRef;

public class u_2<VM extends ViewModel> implements TypeRef<VM> {
    private final ClassReference viewModelClass;
    private final Action storeProducer;
    private final Action factoryProducer;
    private VM cached;

    public u_2(ClassReference viewModelClass, Action storeProducer, Action factoryProducer) {
        this.viewModelClass = viewModelClass;
        this.storeProducer = storeProducer;
        this.factoryProducer = factoryProducer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public VM getValue() {
        if (cached == null) {
            a0_2 store = (a0_2) storeProducer.invoke();
            ViewModelProvider.Factory factory = (ViewModelProvider.Factory) factoryProducer.invoke();
            cached = (VM) new ViewModelProvider(store, factory).get((Class<? extends ViewModel>) viewModelClass.jClass);
        }
        return cached;
    }
}
