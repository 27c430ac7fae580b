// Stand-in for android.arch.lifecycle.ViewModelStoreOwner (Android Architecture Components), which no registry serves.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
