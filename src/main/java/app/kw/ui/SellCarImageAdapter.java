/*
 * Grid adapter for the sell-car photos, with one cell per Uri plus a final camera cell. Photo
 * cells are decoded at reduced size using an inSampleSize computed once and cached in sampleSize.
 * The target size is width and height, which SellCarItemClickListener sets from the camera cell.
 * Each photo cell is tagged with its Uri for the click handler.
 */
package app.kw.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dordara.app.web.R;

import common.ui.UiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 卖车照片列表适配器
 */
public class SellCarImageAdapter extends BaseAdapter {
    public static String TAG = "SellCarImageAdapter";
    public Activity activity;
    public ArrayList<Uri> uris;
    public int width = 90;
    public int height = 90;
    public int sampleSize;
    public ViewGroup.LayoutParams layoutParams;

    public SellCarImageAdapter(Activity activity, ArrayList<Uri> uris,
            ViewGroup.LayoutParams params) {
        super();
        this.activity = activity;
        this.uris = uris;
        this.layoutParams = params;
    }

    @Override
    public int getCount() {
        // 多出一个单位用于放置拍照
        return uris.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem; callers use uris directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageView imageView;
        // view重用
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.item_grid_image, parent, false);
        } else {
            view = convertView;
        }
        // The root of item_grid_image must be an ImageView, or this cast throws.
        imageView = (ImageView) view;
        imageView.setLayoutParams(layoutParams);
        // The extra last position is the camera cell; with three photos, that is position 3.
        if (position == uris.size()) { // 最后一项拍摄按钮
            // 设置图片
            imageView.setImageResource(R.drawable.camera);
        } else {
            // 图片显示
            BitmapFactory.Options options = new BitmapFactory.Options();
            Uri uri = uris.get(position);
            // 生成压缩比
            if (sampleSize <= 0) {
                // Reads only the image bounds, then UiUtil picks a sample size for the width and
                // height targets. The result is reused for later photos, so sampleSize must be set
                // back to 0 to recompute it.
                BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                boundsOptions.inJustDecodeBounds = true;
                // The bounds come from uri.getPath as a file path, while the decode below opens
                // the same Uri through the content resolver.
                BitmapFactory.decodeFile(uri.getPath(), boundsOptions);
                sampleSize = UiUtil.calculateInSampleSize(boundsOptions.outWidth, boundsOptions.outHeight, width, height);
            }
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            try {
                InputStream in = activity
                        .getContentResolver().openInputStream(uris.get(position));
                Bitmap bitmap = BitmapFactory.decodeStream(in,
                        null, options);
                in.close();
                imageView.setImageBitmap(bitmap);
                // The tag is set only after a successful decode, so the click handler can open the
                // picture from it.
                imageView.setTag(uris.get(position));
            } catch (IOException e) {
                // On an I/O failure, the cell keeps whatever image and tag it already had.
                e.printStackTrace();
            }
        }
        return imageView;
    }
}
