// Stand-in for a hidden-named library's alert dialog parameters, which u6 builds from.
package unnamed;

import android.content.DialogInterface;

public class q6 {
    /** Title. */
    public CharSequence d;
    /** Message. */
    public CharSequence f;
    /** Positive button text. */
    public CharSequence g;
    /** Positive button listener. */
    public DialogInterface.OnClickListener h;
    /** Negative button text; that button only dismisses the dialog. */
    public CharSequence i;
}
