/*
 * Closes a dialog by cancelling it when its button is clicked; the activity argument is not kept.
 */
package app.car;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(BaseActivity baseActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
