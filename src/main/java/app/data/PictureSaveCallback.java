/*
 * Takes the captured picture bytes, leaves them in the application's sharedParams for the caller
 * to read, and finishes the camera activity with RESULT_OK.
 */
package app.data;

import android.app.Activity;
import android.hardware.Camera;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.TradActivity;

public class PictureSaveCallback implements Camera.PictureCallback {

    public final TradActivity activity;

    public PictureSaveCallback(TradActivity tradActivity) {
        this.activity = tradActivity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        MyApplication.instance.sharedParams.data = data;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
