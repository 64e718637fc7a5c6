// Stand-in for a hidden-named library's back-press callback, handed to OnBackPressedDispatcher.
package unnamed;

public abstract class x31 {
    final boolean enabled;

    public x31(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();
}
