/*
 * Handles taps in the sell-car photo grid. The last cell, at index pictures.size(), starts the
 * camera, and any other tagged cell opens ShowPicActivity with its Uri under request code 202.
 * Before taking a photo, it passes the cell's size to SellCarImageAdapter as the decode target and
 * records picHeight once.
 */
package app.kw.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.dordara.app.kw.SellCarActivity;
import com.dordara.app.kw.ShowPicActivity;
import com.dordara.app.web.R;

/**
 * 卖车照片列表点击处理
 */
public class SellCarItemClickListener implements AdapterView.OnItemClickListener {
    public final SellCarActivity activity;

    public SellCarItemClickListener(SellCarActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The grid adapter's uris list must have the same size as activity.pictures, so that the
        // camera cell sits at this index.
        if (position == activity.pictures.size()) {
            // 点击的是拍照，所以此处带上拍照的view高度（保证拍摄出的照片大小相合）
            if (activity.picHeight == 0) {
                // Only the first camera tap sets picHeight; a value of 0 means it has not been
                // measured yet.
                activity.picHeight = view.getHeight();
            }
            SellCarImageAdapter imageAdapter = (SellCarImageAdapter) activity.pictureGrid
                    .getAdapter();
            // The new target size affects later decodes only while the adapter's cached sampleSize
            // is 0.
            imageAdapter.width = view.getWidth();
            imageAdapter.height = view.getHeight();
            // 带上旋转参数
            boolean rotate = ((CheckBox) activity.findViewById(R.id.pzCb))
                    .isChecked();
            // The rotate flag is the pzCb checkbox state at the moment of the tap.
            activity.takePhoto(rotate);
        } else {
            // An untagged cell, such as a freshly inflated one whose decode failed, does nothing.
            Object obj = view.getTag();
            if (obj != null) {
                Intent intent = new Intent(activity, ShowPicActivity.class);
                // 放数据
                intent.putExtra("uri", (Uri) obj);
                // 跳转
                activity.startActivityForResult(intent, 202);
            }
        }
    }
}
