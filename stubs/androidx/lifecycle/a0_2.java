// Stand-in for androidx.lifecycle.ViewModelStore under its shrunk name: the view models of one
// owner, by key.
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class a0_2 {
    private final Map<String, ViewModel> models = new HashMap<>();

    public ViewModel get(String key) {
        return models.get(key);
    }

    public void put(String key, ViewModel model) {
        ViewModel old = models.put(key, model);
        if (old != null && old != model) old.clear();
    }

    public void clear() {
        for (ViewModel model : models.values()) model.clear();
        models.clear();
    }
}
