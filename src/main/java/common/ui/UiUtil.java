package common.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import java.io.File;

/** View, bitmap and cache helpers shared by the screens. */
public class UiUtil {

    /** Clears what web views keep beside their cache: form data, HTTP auth and cookies. */
    public static void clearWebView(Context context) {
        WebViewDatabase db = WebViewDatabase.getInstance(context);
        db.clearFormData();
        db.clearHttpAuthUsernamePassword();
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static void clearCache(Context context) {
        deleteDir(context.getCacheDir().getAbsolutePath(), false);
    }

    /** Deletes what the folder holds, and the folder itself when deleteSelf. */
    public static void deleteDir(String path, boolean deleteSelf) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f.getAbsolutePath(), true);
                } else {
                    f.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The largest power of two that keeps a width x height image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
