/*
 * Shows a progress bar while one image loads through Universal Image Loader and hides it when
 * loading ends. On failure it toasts an English message, chosen by failure kind, in the adapter's
 * activity before hiding the bar.
 */
package app.car;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dordara.app.car.CarPagerActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoadListener extends SimpleImageLoadingListener {
    public final CarPagerActivity.ImagePagerAdapter adapter;
    public final ProgressBar progressBar;
    public ImageLoadListener(CarPagerActivity.ImagePagerAdapter adapter,ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar=progressBar;
    }

    /**
     * Makes the bar visible; onLoadingFailed and onLoadingComplete hide it again.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Stays null if the ordinal matches none of the five cases.
        String message = null;
        // failure kinds are matched by their declaration order
        switch (failReason.getType().ordinal()) {
            case 0:
                message = "Input/Output error";
                break;
            case 1:
                message = "Image can't be decoded";
                break;
            case 2:
                message = "Downloads are denied";
                break;
            case 3:
                message = "Out Of Memory error";
                break;
            case 4:
                message = "Unknown error";
                break;
        }
        Toast.makeText(adapter.activity, message, Toast.LENGTH_SHORT).show();
        // The bar is hidden after the toast, so failed and completed loads both end with it gone.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
    }
}
