// Stand-in for a hidden-named library logger, on android.util.Log.
package unnamed;

import android.util.Log;

public final class ji {
    private static final ji INSTANCE = new ji();

    /** The shared logger. */
    public static ji c() {
        return INSTANCE;
    }

    /** Debug message. */
    public void a(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /** Error message. */
    public void b(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
