// Stand-in for a hidden-named library helper that registers a broadcast receiver.
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

public final class lk0 {
    private lk0() {
    }

    public static Intent G(Context context, BroadcastReceiver receiver, IntentFilter filter, Handler scheduler) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, null, scheduler, Context.RECEIVER_EXPORTED);
        }
        return context.registerReceiver(receiver, filter, null, scheduler);
    }
}
