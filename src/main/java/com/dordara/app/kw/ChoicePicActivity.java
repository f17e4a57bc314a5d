/*
 * Lets the user pick images from the device's media store in a grid and hands the chosen paths
 * back to the caller. queryImages builds the grid's path list and, at the same time, fills
 * pathSizeMap with each image's width and height. The grid adapter and the remove listener call
 * updateSelected to add or drop thumbnails in selectedImageLayout, whose child tags hold the
 * paths. On confirm, clickHandler reads those tags back in order, pairs each path with its size,
 * checks the count against the "max" shared parameter, and returns the result through both shared
 * parameters and the result intent.
 */
package com.dordara.app.kw;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.kw.ui.ChoicePicRemoveListener;
import app.kw.ui.ChoicePicCancelListener;
import app.kw.ui.ImageSelectAdapter;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChoicePicActivity extends AppCompatActivity {

	public String TAG="ChoicePicActivity";
	public GridView gridView;
	public ImageSelectAdapter adapter;
	public LinearLayout selectedImageLayout;
	public Button confirmButton;
	public RelativeLayout relativeLayout;
	/**
	 * Maps each queried image path to "width#height". queryImages fills it and confirm reads it,
	 * so a selected path missing from this map is left out of the result.
	 */
	public Map<String, String> pathSizeMap;
	public int maxFileSize=2*1024*1024;
	/**
	 * Required number of photos, read from the "max" shared parameter. When it is zero or below,
	 * including the default of -1, confirm enforces no count.
	 */
	public int maxCount=-1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_choice_pic);
		gridView = (GridView) findViewById(R.id.gridView1);
		// queryImages runs here, before any selection can happen, so pathSizeMap is already filled
		// when confirm reads it.
		adapter = new ImageSelectAdapter(this,queryImages());
		gridView.setAdapter(adapter);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		confirmButton = (Button) findViewById(R.id.chooseSellCar2Btn);
		maxCount=MyApplication.instance.sharedParams.getIntParamOrDefault("max",-1);
		// With exactly one photo the title uses the singular form. With zero or below, the default
		// title stays and onCreate returns early, after all views are already bound.
		if(maxCount==1){
			setTitle("选择一张照片");
		}else if(maxCount<=0){
			return ;
		}else{
			setTitle("选择"+maxCount+"张照片");
		}
	}
	
	/**
	 * The layout's children are the selection state. Type 1 appends a thumbnail for path, and any
	 * other value removes the first child whose tag equals path. In both cases the button label is
	 * refreshed with the new child count.
	 */
	public void updateSelected(String path,int type){
		if(type!=1){  //type不为1则移除
			for(int i=0;i<selectedImageLayout.getChildCount();i++){
				if(path.equals(selectedImageLayout.getChildAt(i).getTag())){
					selectedImageLayout.removeViewAt(i);
					break;
				}
			}
		}else{//添加
			// Thumbnails are square and 5 pixels smaller than the bottom bar's measured height, so
			// a 90-pixel bar gives 85x85 views. This needs layout to have run first.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(relativeLayout.getMeasuredHeight()-5, relativeLayout.getMeasuredHeight()-5);
		    params.leftMargin = 5;
			ImageView imageView = new ImageView(this);
	        imageView.setLayoutParams(params);
	        ImageLoader.getInstance().displayImage("file://"+path, imageView, null, null);
	        imageView.setOnClickListener(new ChoicePicRemoveListener(this));
	        // The tag carries the path, and both removal and confirm find thumbnails by this tag.
	        imageView.setTag(path);
			selectedImageLayout.addView(imageView);
		}
		confirmButton.setText("已选择("+selectedImageLayout.getChildCount()+")张");
	}
	
	/**
	 * 监听确定按钮
	 */
	public void clickHandler(View v) {
		switch (v.getId()) {
		case R.id.chooseSellCar2Btn:
			Intent intent=new Intent();
			int  selectCount= selectedImageLayout.getChildCount();
			StringBuilder builder=new StringBuilder();
			int realCount=0;
			ArrayList<String> pics=new ArrayList<String>();
			String path;
			// Each usable entry becomes size#path, and entries are joined with "$". For example,
			// "800#600#/a.jpg$1024#768#/b.jpg" holds two images, with width and height before each
			// path.
			for(int i=0;i<selectCount;i++){
					path=selectedImageLayout.getChildAt(i).getTag().toString();
					String size=pathSizeMap.get(path);
					//只上传有尺寸的文件，可能由于权限导致无法读取尺寸
					if(path!=null && size!=null){
						realCount+=1;
						if(builder.length()>0){
							builder.append("$");
						}
						builder.append(size).append("#").append(path);
						pics.add(path);
					}
			}
			// With maxCount 3 and only 2 usable images, the dialog shows and the activity stays
			// open. Nothing is stored until the count matches exactly.
			if(maxCount>0 && realCount!=maxCount){
				new AlertDialog.Builder(ChoicePicActivity.this).setCancelable(false)
				.setMessage("请选择"+maxCount+"张照片").setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("确定", new ChoicePicCancelListener(this)).create().show();
				return;
			}
			// Results go back through sharedParams "num" and "ret" (web pages), and
			// the paths as the "pics" extra (the sell-car form).
			MyApplication.instance.sharedParams.params.put("num", String.valueOf(realCount));
			MyApplication.instance.sharedParams.params.put("ret", builder.toString());
			intent.putStringArrayListExtra("pics", pics);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

	/**
	 * 查询SD卡上的所有图片
	 */
	public ArrayList<String> queryImages() {
		
		// The map is created here because onCreate calls this method before any other code sets
		// it.
		if(pathSizeMap==null){
			pathSizeMap=new HashMap<String, String>();
		}
		String[] projection = new String[] { MediaStore.Images.Media.DATA,MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.HEIGHT };
		// 下面的部分只是为了获得SD卡上的所有图片
		// Selection and sort order come from sharedParams "s" and "o", empty when absent. Column
		// indexes follow projection: 0 path, 1 width, 2 height.
		Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, MyApplication.instance.sharedParams.params.get("s")==null ? "" : MyApplication.instance.sharedParams.params.get("s"), new String[] {}, 
				MyApplication.instance.sharedParams.params.get("o")==null ? "" : MyApplication.instance.sharedParams.params.get("o"));

		ArrayList<String> list = new ArrayList<String>();

		try {
			// Each row adds its path to the list and its width and height to pathSizeMap. Any
			// exception while reading is caught and printed, and the list keeps the rows already
			// read.
			while (cur.moveToNext()) {
				list.add(cur.getString(0));
				pathSizeMap.put(cur.getString(0), cur.getString(1)+"#"+cur.getString(2));
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Internal storage is queried only when external storage gave no rows, so the list never
		// mixes the two sources.
		if(list.isEmpty()){
			//SD卡根本没有图片,读取手机内存上的图片
			cur = getContentResolver().query(
			MediaStore.Images.Media.INTERNAL_CONTENT_URI,
			projection, MyApplication.instance.sharedParams.params.get("s")==null ? "" : MyApplication.instance.sharedParams.params.get("s"), new String[] {},
					MyApplication.instance.sharedParams.params.get("o")==null ? "" : MyApplication.instance.sharedParams.params.get("o"));
			try {
				while (cur.moveToNext()) {
					list.add(cur.getString(0));	//image path
					pathSizeMap.put(cur.getString(0), cur.getString(1)+"#"+cur.getString(2));
				}
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			return list;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
	    switch (item.getItemId()) {  
	        // The up arrow enabled in onCreate closes the picker without setting a result.
	        case android.R.id.home:  
	            finish();
	            return true;  
	        default:  
	            return super.onOptionsItemSelected(item);  
	    }  
	}  
	
}
