/*
 * Dialog button handler that cancels the dialog it was clicked in, whatever button index is
 * passed, and keeps no state.
 */
package app.kw.ui;

import android.content.DialogInterface;

import com.dordara.app.kw.ChoicePicActivity;

/**
 * 选取照片页面点击取消事件
 */
public class ChoicePicCancelListener implements DialogInterface.OnClickListener {

    public ChoicePicCancelListener(ChoicePicActivity activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
