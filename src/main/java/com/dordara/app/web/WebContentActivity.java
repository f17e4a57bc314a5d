// 单独界面显示网页（extras：title、url），网页通过 "Android" 调用 JsInterface
package com.dordara.app.web;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import app.data.AppChromeClient;
import app.data.ContentHandler;
import app.data.ContentWebViewClient;
import app.data.JsBridge;
import app.data.JsInterface;
import app.data.ServerTask;
import app.web.helper.EventListener;

import java.util.Timer;

public class WebContentActivity extends AppCompatActivity implements EventListener {
	public String logTag = "E_WebContentActivity";
	public String url;
	public WebView webView;
	/**
	 * Receives the messages JsInterface posts from the page, one per command code.
	 */
	public final ContentHandler handler = new ContentHandler(this);
	public ProgressDialog progressDialog;
	public JsBridge jsBridge;
	public boolean loaded = false;
	public int timeoutMs = 15000;
	public Timer timer = new Timer();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_content);
		setTitle(getIntent().getStringExtra("title"));
		url = getIntent().getStringExtra("url");
		// 相对地址加上 url_jsp
		if (!url.startsWith("http")) {
			// Any url not starting with http, which includes https ones, is treated as relative:
			// "a.jsp" becomes url_jsp + "a.jsp".
			url = getResources().getString(R.string.url_jsp) + url;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中...");
		webView = (WebView) findViewById(R.id.sellWv1);
		webView.getSettings().setJavaScriptEnabled(true);
		// The interface is added before loadUrl so it is already there for the first page.
		webView.addJavascriptInterface(new JsInterface(this, handler), "Android");
		webView.setWebViewClient(new ContentWebViewClient(this));
		webView.setWebChromeClient(new AppChromeClient());
		webView.loadUrl(url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// Drops a pending message 14, the code JsInterface.timeout sends, so it is not handled
		// after the screen is gone.
		handler.removeMessages(14);
		progressDialog.dismiss();
	}

	// 后台任务结果交给网页回调
	@Override
	public void handleEvent(Integer eventID, int eventType, Object... p) {
		// Without a bridge the result is dropped.
		if (jsBridge != null)
			jsBridge.callbackJs(eventID, eventType, p);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled or failed result is ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 102) {// 二维码返回
			// The scanned text comes back as the result's action and is escaped by
			// JsBridge.jsString before being placed inside the single-quoted argument.
			webView.loadUrl("javascript:callback('scanBarcode','" + JsBridge.jsString(data.getAction()) + "')");
		} else if (requestCode == 201) {
			if (jsBridge != null)
				jsBridge.callbackJs(1, 201, data.getAction());
		} else if (requestCode == 202 || requestCode == 205) {
			if (jsBridge != null)
				jsBridge.callbackJs(-1, requestCode);
		} else if (requestCode == 203) {//拍照返回
			// A photo result starts ServerTask 111 only when the bridge holds a photo uri.
			if (jsBridge != null && jsBridge.photoUri != null)
				new ServerTask(this, 111).execute();
		} else if (requestCode == 204) {//裁剪返回
			// The crop result's action is stored as cutHeightPercent in the shared params before
			// ServerTask 123 starts.
			MyApplication.instance.sharedParams.params.put("cutHeightPercent", data.getAction());
			new ServerTask(this, 123).execute();
		} else if (requestCode == 209) {
			new ServerTask(this, 129).execute();
		}
	}
}
