/*
 * Shows a car's photos full screen in a ViewPager, starting at the photo position given in the
 * intent. The intent extras supply the photo ids ("zphs"), the start position and the caption
 * ("mc"). Each page builds a servlet URL from its photo id and the computed target size, then
 * hands it to the image loader. The current page is saved on rotation and restored in onCreate.
 */
package com.dordara.app.car;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import app.car.BaseActivity;
import app.car.ImageLoadListener;
import common.app.ui.car.PageChangeListener;
import app.web.helper.ZoomTouchListener;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

public class CarPagerActivity extends BaseActivity
{

    public ViewPager viewPager;

    public String[] photoIds;

    public String TAG = "E_CarPagerActivity";


    public DisplayImageOptions displayOptions;

    public TextView pageIndicator;

    /**
     * The requested image width. It becomes the screen width in onCreate, but never less than 320.
     */
    public int imageWidth = 320;

    /**
     * Always three quarters of imageWidth, set in onCreate.
     */
    public int imageHeight;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("");
        // A window feature must be requested before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_car_pager);
        Bundle bd = getIntent().getExtras();
        photoIds = bd.getStringArray("zphs");
        int pos = bd.getInt("position", 0);
        pageIndicator = (TextView) findViewById(R.id.pager_top);

        TextView titleView = (TextView) findViewById(R.id.pager_bottom);
        titleView.setText(bd.getString("mc"));

        if (savedInstanceState != null)
        {
            // A saved position overrides the one from the intent, so rotation keeps the shown
            // photo.
            pos = savedInstanceState.getInt("STATE_POSITION");
        }
        // The indicator is one-based. For example, position 0 of 5 photos reads "1/5".
        pageIndicator.setText(pos + 1 + "/" + photoIds.length);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.ic_empty);
        builder.showImageOnFail(R.drawable.ic_error);
        builder.resetViewBeforeLoading(true);
        builder.cacheOnDisk(MyApplication.instance.memoryCacheEnabled);
        // Decoding to the exact target size with RGB_565, which uses 2 bytes per pixel, keeps
        // full-screen bitmaps small.
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new FadeInBitmapDisplayer(300));

        displayOptions = builder.build();
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new ImagePagerAdapter(photoIds));
        viewPager.setCurrentItem(pos);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        imageWidth = dm.widthPixels;

        if (imageWidth < 320)
        {
            imageWidth = 320;
        }

        // For example, a 480-pixel-wide screen gives 480x360, and a 240-pixel screen is raised to
        // 320x240.
        imageHeight = (int) (0.75f * imageWidth);
    }

    public void clickHandler(View v)
    {
        switch (v.getId())
        {
        case R.id.car_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    public class ImagePagerAdapter extends PagerAdapter
    {

        public CarPagerActivity activity = CarPagerActivity.this;

        public String[] photoIds;

        public LayoutInflater inflater;

        public ImagePagerAdapter(String[] photoIds)
        {
            this.photoIds = photoIds;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            return photoIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position)
        {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

            imageView.setOnTouchListener(new ZoomTouchListener());

            Matrix matrix = imageView.getImageMatrix();

            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // The smaller of the two ratios fits the whole image box on screen. For example, a
            // 480x800 screen with a 480x360 image gives ratios 1 and about 2.22, so the scale is
            // 1.
            float widthScale = screenWidth / (float) imageWidth;
            float heightScale = screenHeight / (float) imageHeight;

            float initScale = widthScale < heightScale ? widthScale : heightScale;

            // The translation centres the image box, here by (0, 220). preScale then scales about
            // the box's own centre, so the image stays centred. The division is integer division.
            matrix.setTranslate((screenWidth - imageWidth) / 2, (screenHeight - imageHeight) / 2);

            matrix.preScale(initScale, initScale, imageWidth / 2, imageHeight / 2);

            imageView.setImageMatrix(matrix);

            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // The photo id and the computed width and height go into the query string, so each
            // page asks for its own photo at the size set in onCreate.
            String photoUrl = MyApplication.instance.getServletUrl()
                    + "?act=car&cz=showpic&zph=" + photoIds[position] + "&w="
                    + imageWidth + "&h=" + imageHeight;

            ImageLoader.getInstance().displayImage(photoUrl, imageView, displayOptions, new ImageLoadListener(this, spinner));

            // The page view is also the key object that ViewPager keeps, and isViewFromObject
            // relies on that.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        /**
         * The adapter keeps no state of its own. The current position is saved by the activity
         * instead.
         */
        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }

        @Override
        public void finishUpdate(View container)
        {
        }
    }

}
