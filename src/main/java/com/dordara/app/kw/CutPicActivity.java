/*
 * Shows one image beneath a CutPicView band and returns where the user placed the band, as a
 * fraction of the usable height. onCreate reads the image source, the target width and height, and
 * an optional Base64 image from shared parameters. The image is drawn once the window gains focus,
 * when the ImageView has a size. computeMaxHeight caps how far the band can travel and is also
 * called by CutPicView. On finish, the band's top divided by that cap is sent back as the result
 * intent's action string.
 */
package com.dordara.app.kw;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import common.ui.UiUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import app.car.BaseActivity;
import app.kw.ui.CutPicLoadListener;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

public class CutPicActivity extends BaseActivity {
	
	public ImageView imageView;
	public CutPicView cutView;
	public String imageUri;
	public int targetWidth,targetHeight;
	public String imageBase64;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2) 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cutpic);
		imageView = (ImageView) findViewById(R.id.cutpic_source);
		cutView=(CutPicView) findViewById(R.id.cutView);
		imageUri=MyApplication.instance.sharedParams.params.get("uri")==null ? "" : MyApplication.instance.sharedParams.params.get("uri");
		if(!imageUri.startsWith("http")){
			imageUri="file://"+imageUri;
		}
		// Defaults of 800 by 600 set the target aspect ratio used by computeMaxHeight and the band
		// sizing.
		targetWidth=MyApplication.instance.sharedParams.getIntParamOrDefault("w", 800);
		targetHeight=MyApplication.instance.sharedParams.getIntParamOrDefault("h", 600);
		imageBase64=MyApplication.instance.sharedParams.params.get("b")==null ? "" : MyApplication.instance.sharedParams.params.get("b");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A non-empty Base64 string takes priority over the uri. It is decoded with a sample size
		// computed from the target size and the view size.
		if(!imageBase64.isEmpty()){
			BitmapFactory.Options options = new BitmapFactory.Options();  
	        options.inSampleSize = UiUtil.calculateInSampleSize(targetWidth, targetHeight, imageView.getWidth(), imageView.getHeight());
	        options.inJustDecodeBounds = false;  
	        byte[] base64 = Base64.decode(imageBase64, Base64.NO_WRAP);  
	        imageView.setImageBitmap((BitmapFactory.decodeByteArray(base64, 0, base64.length, options)));
		}else{
			ImageSize imageSize = new ImageSize(imageView.getWidth(), imageView.getHeight());
			ImageLoader.getInstance().loadImage(imageUri,imageSize,null,new CutPicLoadListener(this));
		}
		// When the capped height equals the view height, the band is resized. For example, view
		// height 1000 with target 800x600 gives 1000*800/600=1333, then 1333*600/800=999.
		if(computeMaxHeight() == imageView.getHeight()){  //默认的裁剪比例是600/800
					int h = imageView.getHeight()*targetWidth/targetHeight;
					h=h*600/800;
					cutView.setRectHeight(h);
		}
	}
	
	public int computeMaxHeight(){
		// Height the image takes when scaled to the view width at the target ratio, capped at the
		// view height. For example, width 720 with 800x600 gives 600*720/800=540.
		return Math.min(targetHeight*imageView.getWidth()/targetWidth,imageView.getHeight());
	}
	
	/**
	 * 处理按钮点击事件
	 */
	public void clickHandler(View v) {
		switch (v.getId()) {
		case (R.id.cutFinishBtn):
			//保存裁剪范围
				Intent intent=new Intent();
				// getCutHeight clamps and returns the band's top, and dividing by the cap gives a
				// fraction. For example, top 135 over 540 sends "0.25" as the action text.
				intent.setAction(String.valueOf(cutView.getCutHeight()*1.0f/computeMaxHeight()));
				setResult(RESULT_OK,intent);
				this.finish();
			break;
		default:
			break;
		}
	}
	

}
