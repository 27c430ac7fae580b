// Stand-in for android.arch.lifecycle.ViewModelStore (Android Architecture Components), which no registry serves.
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {
    private final Map<String, ViewModel> models = new HashMap<>();

    ViewModel get(String key) {
        return models.get(key);
    }

    /**
     * The library calls onCleared on a model this replaces; this stub does not.
     */
    void put(String key, ViewModel model) {
        models.put(key, model);
    }

    public final void clear() {
        for (ViewModel model : models.values()) {
            model.onCleared();
        }
        models.clear();
    }
}
