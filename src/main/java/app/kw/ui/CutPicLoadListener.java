/*
 * Image-loader callback that puts the decoded bitmap into the crop activity's image view once
 * loading completes. Other loader events keep SimpleImageLoadingListener's no-op behavior.
 */
package app.kw.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.dordara.app.kw.CutPicActivity;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 裁剪照片页面加载图片成功监听类
 */
public class CutPicLoadListener extends SimpleImageLoadingListener {
    public final CutPicActivity activity;

    /**
     * 裁剪照片页面加载图片成功监听类构造函数
     * 
     * @param activity
     *            CutPicActivity
     */
    public CutPicLoadListener(CutPicActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
            Bitmap loadedImage) {
        // Runs once for each completed load, and the bitmap replaces whatever the view showed
        // before.
        activity.imageView.setImageBitmap(loadedImage);
    }
}
