/*
 * Closes the dialog on a button tap, then finishes the activity of the ContentHandler that built
 * it.
 */
package app.data;

import android.content.DialogInterface;

public class FinishOnClickListener implements DialogInterface.OnClickListener {

    public final ContentHandler owner;

    public FinishOnClickListener(ContentHandler ch){
        this.owner = ch;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        owner.activity.finish();
    }

}
