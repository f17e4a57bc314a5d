// 注册为 "Android" 的网页接口：每个方法向页面所在界面的 handler 发送一条消息
package app.data;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.dordara.app.web.MyApplication;

public class JsInterface {
	public final Handler handler;

	public JsInterface(Activity activity, Handler handler) {
		this.handler = handler;
	}

	/**
	 * The message's what is the command code and obj an optional payload; keyValues are read as
	 * key, value pairs into the message's Bundle.
	 */
	private void send(int what, Object obj, String... keyValues) {
		Message m = handler.obtainMessage(what, obj);
		Bundle data = new Bundle();
		// The i + 1 < length test stops before an unpaired last key, so ("title", "t", "url")
		// stores only title=t.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			data.putString(keyValues[i], keyValues[i + 1]);
		}
		m.setData(data);
		handler.sendMessage(m);
	}

	/** 1 显示进度框 */
	@JavascriptInterface
	public void showProgress() {
		send(1, null);
	}

	/** 0 隐藏进度框 */
	@JavascriptInterface
	public void hideProgress() {
		send(0, null);
	}

	/** 4 执行js */
	@JavascriptInterface
	public void callJs(String js) {
		// The payload carries the script with a javascript: prefix, e.g. callJs("a()") sends obj
		// "javascript:a()".
		send(4, "javascript:" + js);
	}

	/** 6 新界面打开网页 */
	@JavascriptInterface
	public void openPage(String title, String url) {
		send(6, null, "title", title, "url", url);
	}

	/** 7 记录操作 */
	@JavascriptInterface
	public void log(String lx, String bz) {
		send(7, null, "lx", lx, "bz", bz);
	}

	/** 8 扫描二维码 */
	@JavascriptInterface
	public void scan() {
		send(8, null);
	}

	/** 9 调用 JsBridge.dispatch(act, value) */
	@JavascriptInterface
	public void dispatch(String act, String value) {
		send(9, null, "act", act, "value", value);
	}

	/** 12 设置标题 */
	@JavascriptInterface
	public void setTitle(String title) {
		send(12, null, "title", title);
	}

	/** 13 重新加载 */
	@JavascriptInterface
	public void reload() {
		send(13, null);
	}

	/** 14 超时，显示出错页面 */
	@JavascriptInterface
	public void timeout() {
		send(14, null);
	}

	/** 15 关闭界面并把js交给上一界面执行 */
	@JavascriptInterface
	public void returnJs(String js) {
		send(15, null, "js", js);
	}

	/** 17 主界面显示网页 */
	@JavascriptInterface
	public void showPage(String title, String url) {
		send(17, null, "title", title, "url", url);
	}

	/** 100 提示后关闭界面 */
	@JavascriptInterface
	public void alert(String msg) {
		send(100, msg);
	}

	/** 读取共享参数，如 ret、w、h、size */
	@JavascriptInterface
	public String getValue(String key) {
		// Returns an empty string while sharedParams is null; otherwise whatever getParam gives
		// for the key.
		return MyApplication.instance.sharedParams == null ? "" : MyApplication.instance.sharedParams.getParam(key);
	}
}
