// Stand-in for a hidden-named library's alert dialog builder: it builds a v6 from m.
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

public class u6 {
    public final q6 m = new q6();
    private final Context context;

    public u6(Context context) {
        this.context = context;
    }

    /** Creates the dialog. */
    public v6 b() {
        v6 dialog = new v6(context);
        dialog.setTitle(m.d);
        dialog.setMessage(m.f);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, m.g, m.h);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, m.i, (DialogInterface.OnClickListener) null);
        return dialog;
    }
}
