// Stand-in for a hidden-named library's alert dialog: an android.app.AlertDialog.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

public class v6 extends AlertDialog {
    v6(Context context) {
        super(context);
    }

    /** The button for DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
    public Button b(int which) {
        return getButton(which);
    }
}
