// Stand-in for android.arch.lifecycle.ViewModel (Android Architecture Components), which no registry serves.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
