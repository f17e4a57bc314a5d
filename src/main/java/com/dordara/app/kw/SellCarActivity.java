/*
 * Runs a sell-car form. The user looks a car up by full plate number, or by plate kind, plate tail
 * and VIN. The JSON answer fills a shared Bundle, formData, which the contact and model pickers
 * update, and on submit it is sent back as one JSON object. Pictures come from the camera or from
 * a gallery queue and are handed one at a time to task 111, with an optional crop step, then added
 * to the grid. Every background call goes through CarTask with a numeric code, and its result
 * comes back to handleResult under the same code. Form state, pictures and the in-flight picture
 * URI survive recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package com.dordara.app.kw;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.car.BaseActivity;
import app.car.CarTask;
import app.web.helper.ActivityUtil;
import app.kw.ui.PlateNumberFilter;
import app.kw.ui.NumberInputFilter;
import app.kw.ui.SellCarSearchListener;
import app.kw.ui.SellCarItemClickListener;
import app.kw.ui.ContactPickListener;
import app.kw.ui.PpPickDialogListener;
import app.kw.ui.SellCarImageAdapter;
import app.kw.ui.UploadService;
import app.kw.ui.SellCarSubmitListener;
import app.web.helper.QueryParams;
import common.ui.UiUtil;

import com.dordara.app.barcode.BarcodeActivity;
import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;
import com.dordara.app.web.WebContentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view fields are looked up in onCreate, so every handler below assumes onCreate has already
 * run.
 */
public class SellCarActivity extends BaseActivity {
	/**
	 * Comes from the intent extra "type"; "3" switches the spec layouts, and the value is sent
	 * with queries 112 and 114 and on submit.
	 */
	public String vehicleType;
	public EditText vinEt,plateTail,plateNumber;
	public Spinner plateType;
	/**
	 * Row height used for the grid's height; it is only read back from saved state here, so while
	 * it is 0 case 111 leaves the grid height alone.
	 */
	public int picHeight;
	/**
	 * Picture currently being handled: takePhoto, uploadNextPic and case 111 set it, and results
	 * 203 and 204 read it.
	 */
	public Uri picUri;
	public ArrayList<Uri> pictures;//已经上传的图片uri
	/**
	 * Consumed from the front by uploadNextPic, and replaced as a whole by each gallery result.
	 */
	public List<String> pendingPics;//待上传的图片路径
	public GridView pictureGrid;
	public CheckBox certifiedCheck,newCarCheck;
	public View step1View, step2View,queryResultLayout;
	public TextView queryResultText, photoHintText;
	public String pictureDir;
	public LinearLayout typeLayout1,typeLayout2,typeLayout3;
	public TextView descriptionText,contactText,modelText;
    public EditText mileageEt,priceEt,remarkEt;
	/**
	 * String keys here double as JSON field names on submit; resetForm clears it before each new
	 * query.
	 */
	public Bundle formData;
	/**
	 * defaultText fills an unset contact or model; defaultTips is the HTML prefix put before the
	 * "czsm" text.
	 */
	public String defaultText, defaultTips;
	
    
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void handleResult(Integer result, int type, Object... args) {
		JSONObject obj;
		String[] strs;
		Intent in;
		String tmp1;
		int selected;
		switch (type) {
		case 111:
			if (result == 2) {//返回2时进入剪切界面
				in = new Intent(this, CutPicActivity.class);
				// args[0] holds width and height as "w#h", e.g. "800#600" gives strs[0]="800" and
				// strs[1]="600".
				strs = args[0].toString().split("#");
				// The crop screen reads the picture and its pixel size from sharedParams.
				MyApplication.instance.sharedParams = new QueryParams("uri=" + picUri.getPath() + "&w=" + strs[0] + "&h=" + strs[1]);
				// The crop result returns as 204, which reruns task 111 with both the original and
				// the cropped path.
				startActivityForResult(in, 204);
				return;
			}
			// On other results args[0] is the local path of the processed picture.
			File file = new File((String) args[0]);
			picUri = Uri.fromFile(file);
			if (file.exists() && picUri != null) {
				pictures.add(picUri);
				ViewGroup.LayoutParams lp = pictureGrid.getLayoutParams();
				if (picHeight > 0) {
					// Rows are size/4+1, each one picture height plus a 4dp gap: 3 pictures give 1
					// row and 4 or 5 give 2.
					lp.height = (pictures.size() / 4 + 1)
							* (picHeight + MyApplication.instance.toPx(4.0F));
				}
				pictureGrid.setLayoutParams(lp);
				((BaseAdapter) pictureGrid.getAdapter()).notifyDataSetChanged();
			}
			// Continues a gallery batch; with an empty or null queue this does nothing, so a
			// camera shot ends here.
			uploadNextPic();
			break;
		case 114:
			obj = (JSONObject) args[0];
			if (obj == null)
				return;
			// optString yields "" when the key is absent, so an empty value means success.
			tmp1 = obj.optString("error");
			if (!tmp1.isEmpty()) {
				showAlert(tmp1);
				return;
			}
			selected = -1;
			List<String> items = new ArrayList<String>();
			try {
				// Each entry is split on ':' and the second field becomes the shown name.
				for (int i = 0; i < obj.getJSONArray("lxr").length(); ++i)
					items.add(obj.getJSONArray("lxr").getString(i).split(":")[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Preselects the current contact; indexOf gives -1 when it is absent, which leaves
			// nothing checked.
			if (formData.containsKey("lxr"))
				selected = items.indexOf(formData.getString("lxr"));
			new AlertDialog.Builder(this).setTitle("选择联系人")
					.setSingleChoiceItems(items.toArray(new String[0]),
							selected, new ContactPickListener(this,obj)).create().show();
			break;
		case 112:
			obj = (JSONObject) args[0];
			if (obj == null)
				return;
			tmp1 = obj.optString("error");
			if (tmp1.isEmpty()) {
				// Copies every response key into formData, overwriting any key already present.
				for (Iterator<String> iterator = obj.keys(); iterator.hasNext();) {
					tmp1 = iterator.next();
					formData.putCharSequence(tmp1, obj.optString(tmp1));
				}
					
				contactText.setText(formData.getCharSequence("lxr", defaultText));
				modelText.setText(formData.getCharSequence("ppxh",
						defaultText));
				descriptionText.setText(Html.fromHtml(defaultTips + formData.getString("czsm","")));
				mileageEt.setText(formData.getCharSequence("xslc", ""));
				priceEt.setText(formData.getCharSequence("cj", ""));
				remarkEt.setText(formData.getCharSequence("cljj", ""));
				// A missing server model code with stored spec choices is the manual no-match
				// case, so the checkboxes and step1 are restored.
				if (formData.getString("h_ppxh","").isEmpty()
						&& !formData.getString("jqxs","").isEmpty())
					restoreCheckedBoxes();
				// The query-result panel shows only when the response carried "cxsm".
				if (formData.containsKey("cxsm")) {
					queryResultLayout.setVisibility(View.VISIBLE);
					queryResultText.setText(formData.getString("cxsm"));
				} else
					queryResultLayout.setVisibility(View.GONE);
				return;
			}
			showAlert(tmp1);
			break;
		case 116:
			JSONArray arr = (JSONArray) args[0];
			List<String> list = new ArrayList<String>();
			// The manual-choice entry sits at index 0, so the shown list is one longer than arr.
			list.add("手动选择");
			try {
				for (int i = 0; i < arr.length(); ++i)
					list.add(arr.getString(i).split(":")[1]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A model picked earlier but absent from the server list is appended to both list and
			// arr in "code:name:desc" form, so it stays selectable and both lists grow by one.
			if(formData.containsKey("h_ppxh")&&list.indexOf(formData.getString("ppxh"))<0)
			{
				list.add(formData.getString("ppxh"));
				arr.put(formData.getString("h_ppxh") + ":"
						+ formData.getString("ppxh") + ":" + formData.getString("cxsm"));
			}
			selected = -1;
			if (formData.containsKey("ppxh"))
				selected = list.indexOf(formData.getString("ppxh"));
			new AlertDialog.Builder(this).setTitle("选择车型")
					.setSingleChoiceItems(list.toArray(new String[0]), selected,
							new PpPickDialogListener(this,arr)).create().show();
			break;
		case 117:
			obj = (JSONObject) args[0];
			// Success shows "info" and clears the whole form, including the plate and VIN inputs,
			// ready for another car.
			tmp1 = obj.optString("error");
			if (tmp1.isEmpty()) {
				showAlert(obj.optString("info"));
				resetForm();
				plateNumber.setText("");
				plateTail.setText("");
				vinEt.setText("");
			} else
				showAlert(tmp1);
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void clickHandler(View v) {
		Intent in = null;
		switch (v.getId()) {
		case R.id.cxsmLl:
			// The detail screen needs a server model code; the no-match path removes h_ppxh, so
			// the tap then does nothing.
			if (formData.containsKey("h_ppxh")) {
				in = new Intent(this, LycxActivity.class);
				in.setAction(formData.getString("h_ppxh"));
				startActivity(in);
			}
			break;
			
			
		// pzCb and xcCb act as a pair: tapping either one checks it and unchecks the other.
		case R.id.pzCb:
			certifiedCheck.setChecked(true);
			newCarCheck.setChecked(false);
			break;
		case R.id.xcCb:
			certifiedCheck.setChecked(false);
			newCarCheck.setChecked(true);
			break;
		case R.id.finishBtn:
			// Reads the inputs into formData just before sending. Each checkbox group is stored as
			// a 1-based position, or 0 for none; e.g. bsq_2 checked stores "2".
			formData.putString("type", vehicleType);
			formData.putString("pic", String.valueOf(pictures.size()));
			formData.putString("xslc", mileageEt.getText().toString());
			formData.putString("cj", priceEt.getText().toString());
			formData.putString("cljj", remarkEt.getText().toString());
			formData.putString("jqxs", String.valueOf(checkedPosition(new int[] {
					R.id.jqxs_1, R.id.jqxs_2, R.id.jqxs_3, R.id.jqxs_4 })));
			formData.putString("bsq", String.valueOf(checkedPosition(new int[] {
					R.id.bsq_1, R.id.bsq_2, R.id.bsq_3 })));
			formData.putString("kt", String.valueOf(checkedPosition(new int[] {
					R.id.kt_1, R.id.kt_2, R.id.kt_3 })));
			formData.putString("tc", String.valueOf(checkedPosition(new int[] {
					R.id.tc_1, R.id.tc_2 })));
			formData.putString("zy", String.valueOf(checkedPosition(new int[] {
					R.id.zy_1, R.id.zy_2, R.id.zy_3 })));
			formData.putString("lg", String.valueOf(checkedPosition(new int[] {
					R.id.lg_1, R.id.lg_2 })));
			JSONObject obj = new JSONObject();
			try {
				// putOpt skips null values, so keys whose getString gives null are left out of the
				// JSON.
				for (String s : formData.keySet())
					obj.putOpt(s, formData.getString(s));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The server's answer comes back as case 117.
			new CarTask(this, 117).execute(obj.toString());
			break;
		case R.id.smtmhBtn:
			// The scanner opens only if cameraGranted is true right after the request call;
			// otherwise this tap only asks for permission.
			if (!MyApplication.instance.cameraGranted)
				ActivityUtil.requestPermissionAt(0, this);
			if (MyApplication.instance.cameraGranted)
				startActivityForResult(new Intent(this, BarcodeActivity.class),
						206);
			break;
			
		case R.id.jqxs_1:
		case R.id.jqxs_2:
		case R.id.jqxs_3:
		case R.id.jqxs_4:
			// Each spec group acts like a radio group. Unchecking the tapped box returns early and
			// leaves the group empty; checking it clears the group and then rechecks the tapped
			// box. The groups below follow the same steps.
			if (!((CheckBox) findViewById(v.getId())).isChecked())
				return;
			((CheckBox) findViewById(R.id.jqxs_1)).setChecked(false);
			((CheckBox) findViewById(R.id.jqxs_2)).setChecked(false);
			((CheckBox) findViewById(R.id.jqxs_3)).setChecked(false);
			((CheckBox) findViewById(R.id.jqxs_4)).setChecked(false);
			((CheckBox) findViewById(v.getId())).setChecked(true);
			break;
		case R.id.bsq_1:
		case R.id.bsq_2:
		case R.id.bsq_3:
			if (!((CheckBox) findViewById(v.getId())).isChecked())
				return;
			((CheckBox) findViewById(R.id.bsq_1)).setChecked(false);
			((CheckBox) findViewById(R.id.bsq_2)).setChecked(false);
			((CheckBox) findViewById(R.id.bsq_3)).setChecked(false);
			((CheckBox) findViewById(v.getId())).setChecked(true);
			break;
		case R.id.kt_1:
		case R.id.kt_2:
		case R.id.kt_3:
			if (!((CheckBox) findViewById(v.getId())).isChecked())
				return;
			((CheckBox) findViewById(R.id.kt_1)).setChecked(false);
			((CheckBox) findViewById(R.id.kt_2)).setChecked(false);
			((CheckBox) findViewById(R.id.kt_3)).setChecked(false);
			((CheckBox) findViewById(v.getId())).setChecked(true);
			break;
		case R.id.tc_1:
		case R.id.tc_2:
			if (!((CheckBox) findViewById(v.getId())).isChecked())
				return;
			((CheckBox) findViewById(R.id.tc_1)).setChecked(false);
			((CheckBox) findViewById(R.id.tc_2)).setChecked(false);
			((CheckBox) findViewById(v.getId())).setChecked(true);
			break;
		case R.id.zy_1:
		case R.id.zy_2:
		case R.id.zy_3:
			if (!((CheckBox) findViewById(v.getId())).isChecked())
				return;
			((CheckBox) findViewById(R.id.zy_1)).setChecked(false);
			((CheckBox) findViewById(R.id.zy_2)).setChecked(false);
			((CheckBox) findViewById(R.id.zy_3)).setChecked(false);
			((CheckBox) findViewById(v.getId())).setChecked(true);
			break;
		case R.id.lg_1:
		case R.id.lg_2:
			if (!((CheckBox) findViewById(v.getId())).isChecked())
				return;
			((CheckBox) findViewById(R.id.lg_1)).setChecked(false);
			((CheckBox) findViewById(R.id.lg_2)).setChecked(false);
			((CheckBox) findViewById(v.getId())).setChecked(true);
			break;
			
		case R.id.ppxhLl:
			// "xh" only arrives in a query response (case 112), so the model list needs a query
			// first.
			if (!formData.containsKey("xh")) {
				showToast("请先查询！");
				return;
			}
			
			new CarTask(this, 116).execute(new String[]{formData.getString("xh")});
			break;
		case R.id.lxrLl:
			// The contact list for this vehicle type comes back as case 114.
			new CarTask(this,114).execute(new String[]{vehicleType});
			break;
		case R.id.lxrglBtn:
			in = new Intent(this, WebContentActivity.class);
			in.putExtra("url",
					"C2_lxrgl.jsp?type=" + vehicleType);
			in.putExtra("title", "联系人管理——场内商户");
			startActivity(in);
			break;
		case R.id.cxBtn1:
			UiUtil.hideSoftInput(this);
			// Both tail and VIN are required. The plate kind is the first two characters of the
			// spinner item.
			if (plateTail.getText().toString().isEmpty()
					|| vinEt.getText().toString().isEmpty())
				return;
			// The form is cleared first, so the response fills an empty formData and picture list.
			// The arguments are type, full plate, plate kind, tail and VIN.
			resetForm();
			new CarTask(this,112).execute(vehicleType, "", plateType.getSelectedItem()
					.toString().substring(0, 2), plateTail.getText().toString(),
					vinEt.getText().toString());
			break;
		case R.id.cxBtn:
			UiUtil.hideSoftInput(this);
			if (plateNumber.getText().toString().isEmpty())
				return;
			resetForm();
			// The full-plate lookup leaves the kind, tail and VIN arguments empty.
			new CarTask(this,112).execute(vehicleType,
					plateNumber.getText().toString(), "", "", "");
			break;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the views exist; formData is replaced by the saved Bundle
		// instead of being merged into it.
		super.onRestoreInstanceState(savedInstanceState);

		Bundle b = savedInstanceState.getBundle("map");
		formData = b;
		contactText.setText(formData.getCharSequence("lxr", defaultText));
		modelText.setText(formData.getCharSequence("ppxh", defaultText));
		if (formData.getString("h_ppxh","").isEmpty()
				&& !formData.getString("jqxs","").isEmpty())
			restoreCheckedBoxes();
		// A stored no-match model brings back the manual spec section.
		if ("没有合适的车型".equals(modelText.getText())) {
			step1View.setVisibility(View.VISIBLE);
			queryResultLayout.setVisibility(View.GONE);
		}
		if (formData.containsKey("h_ppxh") && formData.containsKey("cxsm")) {
			queryResultLayout.setVisibility(View.VISIBLE);
			queryResultText.setText(formData.getString("cxsm"));
		}
		vehicleType = savedInstanceState.getString("type");
		updateTypeLayout(vehicleType);
		descriptionText.setText(Html.fromHtml(defaultTips + formData.getString("czsm","")));
		// Restored so a camera or crop result arriving after recreation still finds its picture.
		picUri = savedInstanceState.getParcelable("pic_uri");
		picHeight = savedInstanceState.getInt("picHeight");
		
		
		
		ArrayList<Uri> tempUris = savedInstanceState
				.getParcelableArrayList("list");
		if (tempUris != null && !tempUris.isEmpty()) {
			// onCreate made an empty list bound to the adapter, so the pictures are added in place
			// to keep that binding.
			pictures.addAll(tempUris);
			((BaseAdapter) pictureGrid.getAdapter()).notifyDataSetChanged();
		}
		ViewGroup.LayoutParams lp = pictureGrid.getLayoutParams();
		// Resizes only above 3 pictures, using the restored picHeight.
		if (pictures.size() > 3) {
			lp.height = (pictures.size() / 4 + 1)
					* (picHeight + MyApplication.instance.toPx(4.0F));
		}
		pictureGrid.setLayoutParams(lp);
	}

	public void takePhoto(boolean fromCamera) {
		Intent in;
		if (fromCamera) {
			// A null path means no storage is available; the file name carries a timestamp so each
			// shot is unique.
			pictureDir = MyApplication.instance.findStoragePath();
			if (pictureDir == null) {
				showAlert("请先装载SD卡！");
				return;
			}

			picUri =Uri.fromFile(new File(pictureDir,"sell_"
					+ MyApplication.instance.currentTimestamp() + ".jpg"));

			in = new Intent("android.media.action.IMAGE_CAPTURE");
			// EXTRA_OUTPUT; from API 24 a file:// uri may not leave the app, so it goes through the FileProvider.
			in.putExtra("output", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
					FileProvider.getUriForFile(this, "com.dordara.app.web.fileprovider", new File(picUri.getPath())) : picUri);
			// The result comes back as 203 with picUri pointing at the new file.
			startActivityForResult(in, 203);

		} else {
			in = new Intent(this, ChoicePicActivity.class);
			// The gallery reads its options from sharedParams; none are set here.
			MyApplication.instance.sharedParams = new QueryParams("");
			startActivityForResult(in, 205);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The scanned text arrives as the result intent's action; the simulated cxBtn click reuses
		// the full-plate query.
		if (requestCode == 206) {
			if (resultCode == RESULT_OK) {
				plateNumber.setText(data.getAction());
				clickHandler(findViewById(R.id.cxBtn));
			}
		} else if (requestCode == 203) {//拍照返回带入数据
			if (resultCode != RESULT_OK)
				return;
			// Without a target URI, for example after an unsaved restart, the shot is ignored.
			if (picUri == null)
				return;
			new CarTask(this,111).execute(picUri.getPath());
		} else if (requestCode == 205) {
			if (data != null) {
				// Starts a chain: each task 111 result calls uploadNextPic again, so the gallery
				// picks are handled one by one.
				pendingPics = data
						.getStringArrayListExtra("pics");
				uploadNextPic();
			}
		} else if (requestCode == 201){
			if (resultCode == RESULT_OK) {
				// The no-match choice drops the server model code, clears the spec boxes and opens
				// step1 for manual entry.
				if ("没有合适的车型".equals(data.getAction())) {
					formData.putString("ppxh", "没有合适的车型");
					formData.remove("h_ppxh");
					modelText.setText("没有合适的车型");
					clearCheckBoxes();
					step1View.setVisibility(View.VISIBLE);
					queryResultLayout.setVisibility(View.GONE);
					return;
				}
				// The parts are three name pieces, a code and a description. Limit 5 keeps any '#'
				// inside the description, e.g. "A#B#C#k#d#x" gives strs[4]="d#x".
				String[] strs = data.getAction().split("#", 5);

				modelText.setText(strs[0] + " " + strs[1] + " " + strs[2]);
				formData.putString("h_ppxh", strs[3]);
				formData.putString("ppxh", strs[0] + " " + strs[1] + " "
						+ strs[2]);
				formData.putString("cxsm", strs[4]);
				queryResultText.setText(strs[4]);
				queryResultLayout.setVisibility(View.VISIBLE);
			}
		}else if(requestCode==202)
		{//删除图片
			// Result 1 means delete; the matching URI is removed, but the grid height is not
			// recalculated.
			if(resultCode!=1)
				return;
			Uri uri=data.getParcelableExtra("uri");
			if(uri==null)
				return;
			if(pictures.contains(uri))
			{
				pictures.remove(uri);
				((BaseAdapter) pictureGrid.getAdapter()).notifyDataSetChanged();
			}
		} else if (requestCode == 204) {
			// A cancelled crop skips this picture; the rest of the gallery queue goes on.
			if (resultCode != RESULT_OK) {
				uploadNextPic();
				return;
			}
			// The cropped path comes back as the action and is sent with the original path.
			String path = data.getAction();
			if (picUri != null)
				new CarTask(this, 111).execute(picUri.getPath(), path);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The views below must be bound before onRestoreInstanceState runs, since that method
		// writes into them.
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_sell_car);
        typeLayout1=(LinearLayout)findViewById(R.id.lltype1);
        typeLayout2=(LinearLayout)findViewById(R.id.lltype2);
        typeLayout3=(LinearLayout)findViewById(R.id.lltype3);
		descriptionText=(TextView) findViewById(R.id.czsmTv);
		mileageEt=((EditText) findViewById(R.id.xslcEt));
		priceEt=((EditText) findViewById(R.id.cjEt));
		remarkEt=((EditText) findViewById(R.id.cljjEt));
		
        View view = findViewById(R.id.mainSv);  
        android.view.ViewGroup.MarginLayoutParams p = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();  
        // Removes the scroll view's top margin at run time.
        p.topMargin = 0;  
        view.setLayoutParams(p); 
		// A fresh Bundle; if there is saved state, onRestoreInstanceState later replaces it.
		formData=new Bundle();
		defaultTips=getResources().getString(R.string.czsm);
		defaultText=getResources().getString(R.string.wdy);
		contactText=(TextView) findViewById(R.id.lxrTv);
		modelText=(TextView) findViewById(R.id.ppxhTv);
		certifiedCheck = (CheckBox) findViewById(R.id.pzCb);
		newCarCheck = (CheckBox) findViewById(R.id.xcCb);
		step1View = findViewById(R.id.step1);
		step1View.setVisibility(View.GONE);
		step2View = findViewById(R.id.step2);
		step2View.setVisibility(View.VISIBLE);
		queryResultLayout = findViewById(R.id.cxsmLl);
		queryResultLayout.setVisibility(View.GONE);
		queryResultText = (TextView) findViewById(R.id.cxsmTv);
		photoHintText = (TextView) findViewById(R.id.clzpTv);
		setTitle(getIntent().getAction());
		vehicleType = getIntent().getStringExtra("type");
		formData.putString("type",vehicleType);
		updateTypeLayout(vehicleType);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.homeup);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		vinEt = (EditText) findViewById(R.id.clsbdh);
		plateType = (Spinner) findViewById(R.id.hpzl);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.hpzl, android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plateType.setAdapter(adapter);
		// Without a "hpzl_index" extra, the spinner starts at index 1.
		plateType.setSelection(getIntent().getIntExtra("hpzl_index", 1));
		plateTail = (EditText) findViewById(R.id.hphm1);
		plateTail.setFilters(new InputFilter[] { new PlateNumberFilter(this) });
		plateTail.setOnEditorActionListener(new SellCarSubmitListener(this));
		plateNumber = (EditText) findViewById(R.id.hphm);
		plateNumber.setFilters(new InputFilter[] { new NumberInputFilter(this) });
		plateNumber.setOnEditorActionListener(new SellCarSearchListener(this));
		pictureGrid = (GridView) findViewById(R.id.gridView1);
		
		
		// The adapter holds this exact list object. Code below changes it in place (add, remove,
		// clear) and then calls notifyDataSetChanged; assigning a new list would leave the grid
		// showing the old one.
		pictures=new ArrayList<Uri>();
		pictureGrid.setAdapter(new SellCarImageAdapter(this,pictures,
				new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT)));

		pictureGrid.setOnItemClickListener(new SellCarItemClickListener(this));
		// Starts UploadService along with the screen.
		startService(new Intent(this, UploadService.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home://注意R.id.home是android.R.id.home,主菜单图标在onCreate方法中
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones onRestoreInstanceState reads.
		outState.putString("type", vehicleType);
		outState.putParcelableArrayList("list", pictures);
		outState.putParcelable("pic_uri", picUri);
		outState.putInt("picHeight", picHeight);
		outState.putBundle("map", formData);
	}

	/**
	 * Returns the 1-based position of the first checked box, or 0; e.g. with three ids and the
	 * second checked it returns 2.
	 */
	public int checkedPosition(int[] ids) {
		for (int i = 0; i < ids.length; ++i)
			if (((CheckBox) findViewById(ids[i])).isChecked())
				return i + 1;
		return 0;
	}

	public void resetForm() {
		// This also drops "type", which the finish button writes back before sending.
		formData.clear();
		contactText.setText(defaultText);
		modelText.setText(defaultText);
		descriptionText.setText(Html.fromHtml(defaultTips));
		mileageEt.setText("");
		priceEt.setText("");
		remarkEt.setText("");
		step1View.setVisibility(View.GONE);
		queryResultLayout.setVisibility(View.GONE);
		queryResultText.setText("");
		// Cleared in place so the adapter keeps the same list.
		pictures.clear();
		((BaseAdapter) pictureGrid.getAdapter()).notifyDataSetChanged();
		step2View.setVisibility(View.VISIBLE);
		photoHintText.setVisibility(View.VISIBLE);
	}

	public void clearCheckBoxes() {
		int[] ids = { R.id.jqxs_1, R.id.jqxs_2, R.id.jqxs_3, R.id.jqxs_4,
				R.id.bsq_1, R.id.bsq_2, R.id.bsq_3, R.id.kt_1, R.id.kt_2,
				R.id.kt_3, R.id.tc_1, R.id.tc_2, R.id.zy_1, R.id.zy_2,
				R.id.zy_3, R.id.lg_1, R.id.lg_2 };
		for (int i : ids)
			((CheckBox) findViewById(i)).setChecked(false);
	}

	/**
	 * The head of the queue is removed and set as picUri before the task, so a crop request
	 * (result 2) works on this picture.
	 */
	public void uploadNextPic() {
		if (pendingPics == null || pendingPics.size() == 0)
			return;
		// Removing before the task starts means a picture is never taken from the queue twice.
		String next = pendingPics.remove(0);
		picUri =Uri.fromFile(new File(next));
		new CarTask(this, 111).execute(next);
	}

	// 类型3只显示第三组布局，其余类型显示前两组
	public void updateTypeLayout(String type) {
		if ("3".equals(type)) {
			typeLayout1.setVisibility(View.GONE);
			typeLayout2.setVisibility(View.GONE);
			typeLayout3.setVisibility(View.VISIBLE);
		} else {
			typeLayout1.setVisibility(View.VISIBLE);
			typeLayout2.setVisibility(View.VISIBLE);
			typeLayout3.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void restoreCheckedBoxes() {
		// Called only for the manual no-match case, so the model text is forced to the no-match
		// string and step1 is shown.
		clearCheckBoxes();
		modelText.setText("没有合适的车型");
		step1View.setVisibility(View.VISIBLE);
		queryResultLayout.setVisibility(View.GONE);
		int[] ids = { R.id.jqxs_1, R.id.jqxs_2, R.id.jqxs_3, R.id.jqxs_4,
				R.id.bsq_1, R.id.bsq_2, R.id.bsq_3, R.id.kt_1, R.id.kt_2,
				R.id.kt_3, R.id.tc_1, R.id.tc_2, R.id.zy_1, R.id.zy_2,
				R.id.zy_3, R.id.lg_1, R.id.lg_2 };
		// Missing keys default to "0", meaning no box is checked in that group.
		int jqxs=Integer.parseInt(formData.getString("jqxs","0"));
		int bsq=Integer.parseInt(formData.getString("bsq","0"));
		int kt=Integer.parseInt(formData.getString("kt","0"));
		int tc=Integer.parseInt(formData.getString("tc","0"));
		int zy=Integer.parseInt(formData.getString("zy","0"));
		int lg=Integer.parseInt(formData.getString("lg","0"));
		// Group starts in ids are 0, 4, 7, 10, 12 and 15, matching sizes 4, 3, 3, 2, 3 and 2. E.g.
		// kt=2 selects ids[2-1+7]=ids[8], which is kt_2.
		if (jqxs> 0)
			((CheckBox) findViewById(ids[jqxs- 1]))
					.setChecked(true);
		if (bsq > 0)
			((CheckBox) findViewById(ids[bsq- 1 + 4]))
					.setChecked(true);
		if (kt> 0)
			((CheckBox) findViewById(ids[kt- 1 + 7]))
					.setChecked(true);
		if (tc> 0)
			((CheckBox) findViewById(ids[tc- 1 + 10]))
					.setChecked(true);
		if (zy> 0)
			((CheckBox) findViewById(ids[zy- 1 + 12]))
					.setChecked(true);
		if (lg> 0)
			((CheckBox) findViewById(ids[lg- 1 + 15]))
					.setChecked(true);
	}
	
}
