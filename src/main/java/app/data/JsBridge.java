/*
 * Links a WebView page to native Android screens. dispatch takes an action name and a query
 * string, parses the string into params, and shares it through the application's sharedParams
 * field. It then either starts a ServerTask or opens an activity for a result under a request
 * code. callbackJs later turns an event type into a javascript: URL that calls a page callback
 * with values read back from params, each escaped by jsString. Both methods lock the bridge, so a
 * callback never runs during a dispatch and only ever sees the latest dispatch's arguments.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;

import com.dordara.app.kw.ChoicePicActivity;
import com.dordara.app.kw.CutPicActivity;
import com.dordara.app.kw.SellCarSelectPpActivity;
import com.dordara.app.kw.ShowPicActivity;
import com.dordara.app.web.MyApplication;
import com.dordara.app.web.TradActivity;
import app.web.helper.ActivityUtil;
import app.web.helper.QueryParams;

import java.io.File;

public class JsBridge{
	public Activity activity;
	public WebView webView;
	public QueryParams params;
	/**
	 * Cleared at the start of every dispatch and set again only by takePhoto, once storage access
	 * is granted and a storage path is found.
	 */
	public Uri photoUri;
	
	/**
	 * 将返回值传入JS
	 */
	public synchronized void callbackJs(Integer eventID, int eventType, Object... args){
		// Callbacks read the parameters of the most recent dispatch call; before the first
		// dispatch, params is null and every eventType except 201 returns without calling JS.

		if (eventType == 125) {
			if (params == null) {
				return;
			}
			webView.loadUrl("javascript:callback_docz('"
					+ jsString(params.params.get("id")) + "')");
		} else if (eventType == 111) {
			if (params == null) {
				return;
			}
			webView.loadUrl("javascript:callback_takePhoto('"
					+ jsString(params.params.get("id")) + "','"
					+ jsString(params.params.get("w")) + "','"
					+ jsString(params.params.get("h")) + "','"
					+ jsString(params.params.get("b")) + "','"
					+ jsString(params.params.get("pssj")) + "')");
		}else if (eventType == 201) {
			String carModel = "";
			// If there are no args, or the first arg equals the fixed sentinel text, the page
			// receives an empty string instead of a model.
			if(args != null&& args.length>0 && ! "没有合适的车型".equals(args[0])){
				carModel = args[0].toString();
			}
			webView.loadUrl("javascript:callback_ppxh('" + jsString(carModel) + "')");
		}else if (eventType == 202) {
			if (params == null) {
				return;
			}
			webView.loadUrl("javascript:callback_showPhoto('"
					+ jsString(params.params.get("id")) + "','"
					+ jsString(params.params.get("gn")) + "','"
					+ jsString(params.params.get("w")) + "','"
					+ jsString(params.params.get("h")) + "','"
					+ jsString(params.params.get("b")) + "')");
		} else if (eventType == 205) {
			if (params == null) {
				return;
			}
			webView.loadUrl("javascript:callback_chosePhoto('"
					+ jsString(params.params.get("id")) + "','"
					+ jsString(params.params.get("num")) + "','"
					+ jsString(params.params.get("ret")) + "')");
		} else if (eventType == 122) {
			if (params == null) {
				return;
			}
			webView.loadUrl("javascript:callback_compressPhoto('"
					+ jsString(params.params.get("id")) + "','"
					+ jsString(params.params.get("w")) + "','"
					+ jsString(params.params.get("h")) + "','"
					+ jsString(params.params.get("b")) + "')");
		}else if (eventType == 123) {
			if (params == null) {
				return;
			}
			webView.loadUrl("javascript:callback_cutPhoto('"
					+ jsString(params.params.get("id")) + "','"
					+ jsString(params.params.get("w")) + "','"
					+ jsString(params.params.get("h")) + "','"
					+ jsString(params.params.get("b")) + "')");
		}else if (eventType == 129) {
			if (params == null) {
				return;
			}
			webView.loadUrl("javascript:callback_tradPhoto('"
					+ jsString(params.params.get("id")) + "','"
					+ jsString(params.params.get("w")) + "','"
					+ jsString(params.params.get("h")) + "','"
					+ jsString(params.params.get("b")) + "','"
					+ jsString(params.params.get("pssj")) + "')");
		}
	}

	public static String jsString(Object value) {
		if (value == null) {
			return "";
		}
		String s = value.toString();
		StringBuilder sb = new StringBuilder(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// A Java char is at most 0xFFFF, so its hex form has at most four digits and
				// padding always brings it to exactly four.
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 参数判断
	 */
	public synchronized void dispatch(String act, String ags) {// 参数判断
		photoUri = null;
		AsyncTask<Object, Void, Integer> task = null;
		// Replaced on every call, even for an unknown action, so later callbacks read this
		// request's values.
		params = new QueryParams(ags);
		MyApplication.instance.sharedParams = params;
		
		if ("docz".equals(act)) {
			task = new ServerTask(activity, 125);
			task.execute();
		} else if ("takePhoto".equals(act)) {
			// The flag is read again after the request, so if it is still unset, nothing is
			// launched on this call.
			if(!MyApplication.instance.storageGranted){
				ActivityUtil.requestCameraAndStorage(activity);
			}
			if(MyApplication.instance.storageGranted){
				String path = MyApplication.instance.findStoragePath();
				// With no storage path, only the dialog is shown and the camera is not started.
				if(path == null){
					AlertDialog dialog = new AlertDialog.Builder(activity)
			        .setCancelable(false)
			        .setMessage("请先装载SD卡！")
			        .setTitle("提示")
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setPositiveButton("确定",new CancelClickListener2(this)).create();
					dialog.show();
					return;
				}
				File outputImage = new File(path, "sell_" + MyApplication.instance.currentTimestamp() + ".jpg");
				photoUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N?
						FileProvider.getUriForFile(activity,"com.dordara.app.web.fileprovider", outputImage):
						Uri.fromFile(outputImage);
						
				// The output path is stored with the request's parameters, which are also shared
				// through the application's sharedParams field.
				params.params.put("uri", photoUri.getPath());
				// The camera writes to photoUri and reports back to the activity's
				// onActivityResult under request code 203.
				Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				activity.startActivityForResult(i, 203);
			}
		} else if ("showPhoto".equals(act)) {
			Intent i = new Intent(activity, ShowPicActivity.class);
			// Each screen result comes back to the activity under its own request code: 202, 201,
			// 205, 204 or 209.
			activity.startActivityForResult(i, 202);
			return;
		} else if ("putMessage".equals(act)) {
			task = new ServerTask(activity, 128);
			task.execute();
		} else if ("ppxh".equals(act)) {
			Intent i = new Intent(activity, SellCarSelectPpActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivityForResult(i, 201);
			return;
		} else if ("chosePhoto".equals(act)) {
			if(!MyApplication.instance.readStorageGranted){
				ActivityUtil.requestPermissionAt(3, activity);
			}
			if(MyApplication.instance.readStorageGranted){
				Intent i = new Intent(activity, ChoicePicActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivityForResult(i, 205);
			}
			return;
		} else if ("compressPhoto".equals(act)) {
			task = new ServerTask(activity, 122);
			task.execute();
		} else if ("cutPhoto".equals(act)) {// 切图：裁剪界面
			Intent i = new Intent(activity, CutPicActivity.class);
			activity.startActivityForResult(i, 204);
			return;
		} else if ("tradPhoto".equals(act)) {
			if(!MyApplication.instance.cameraGranted){
				ActivityUtil.requestPermissionAt(0, activity);
			}
			if(MyApplication.instance.cameraGranted){
				Intent i = new Intent(activity, TradActivity.class);
				// The whole parsed argument set travels with the intent, so TradActivity gets the
				// same values as params.
				i.putExtra("ags", params);
				activity.startActivityForResult(i, 209);
			}
			return;
		} else if ("update".equals(act)) {
			// ServerTask receives the same codes that callbackJs handles where a case exists: 125
			// and 122 do, while 128 and 1 do not.
			task = new ServerTask(activity, 1);
			task.execute();
		}
	}

	/**
	 * params stays null until the first dispatch, which is why most callbacks return early before
	 * then.
	 */
	public JsBridge(Activity ctx,WebView wv) {
		activity = ctx;
		webView = wv;
	}
}
