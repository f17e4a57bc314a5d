/*
 * Shows a grid of thumbnails for the photo ids passed in the "zphs" extra and opens a full-size
 * pager for a chosen position. onCreate reads the ids and the "mc" name, builds the image options,
 * and attaches ImageAdapter and a GridItemClickListener to the grid. ImageAdapter loads each cell
 * from a server URL built from its photo id. openPager hands the same ids, the position and the
 * name to CarPagerActivity.
 */
package com.dordara.app.car;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.car.BaseActivity;
import app.car.GridItemClickListener;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

public class CarGridActivity extends BaseActivity {

	/**
	 * Starts empty and is replaced in onCreate; ImageAdapter takes its cell count and URLs from
	 * it.
	 */
	public String[] photoIds = {};
	public DisplayImageOptions imageOptions;
	public AbsListView gridView;
	public String modelName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_grid);
		setTitle("商品车照片");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.homeup);
		this.getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.actionbar_bg));

		Bundle bundle = getIntent().getExtras();
		photoIds = bundle.getStringArray("zphs");
		modelName = bundle.getString("mc");

		// RGB_565 stores two bytes per pixel instead of ARGB_8888's four, so the thumbnails take
		// less memory but drop alpha.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showStubImage(R.drawable.ic_stub) // 设置图片下載期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(MyApplication.instance.memoryCacheEnabled) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(MyApplication.instance.memoryCacheEnabled) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565);
		imageOptions = builder.build();

		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(new GridItemClickListener(this));
	}

	/**
	 * position indexes photoIds, and CarPagerActivity opens on that photo.
	 */
	public final void openPager(int position) {
		Intent intent = new Intent(CarGridActivity.this, CarPagerActivity.class);
		intent.putExtra("zphs", photoIds);
		intent.putExtra("position", position);
		intent.putExtra("mc", modelName);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class ImageAdapter extends BaseAdapter {

	    @Override
	    public int getCount() {
	        return photoIds.length;
	    }

	    @Override
	    public Object getItem(int position) {
	        return null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        ImageView imageView;
	        if (view == null) {
	            view = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
	        }
	        imageView = (ImageView)view;
	        StringBuilder sb = new StringBuilder();
			sb.append(MyApplication.instance.getServletUrl())
			.append("?act=car&cz=showpic&zph=")
			.append(photoIds[position])
			.append("&w=300&h=225");
	        ImageLoader.getInstance().displayImage(sb.toString(), imageView, imageOptions, null);
	        return view;
	    }
	}
}
