// Stand-in for android.arch.lifecycle.Observer (Android Architecture Components), which no registry serves.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T value);
}
