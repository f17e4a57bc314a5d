/*
 * Lets the user pick how to sell a car. Three buttons open SellCarActivity, each with its own
 * action title and a "type" extra of 1, 2 or 3. Another button opens a web page for applying as a
 * merchant. The last starts CarTask 119, whose response arrives in handleResult; there the "jygs"
 * names are offered in a single-choice dialog handled by CarSourceClickListener, which gets the
 * whole response object. A type 120 response is only checked for an error.
 */
package com.dordara.app.web;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.car.BaseActivity;
import app.car.CarTask;
import app.data.CarSourceClickListener;

import com.dordara.app.kw.SellCarActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类功能描述: 选择卖车方式
 */
public class ChooseSellCarActivity extends BaseActivity {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void handleResult(Integer result, int type, Object... args) {
		JSONObject obj;
		AlertDialog.Builder builder;
		// For type 119, args[0] is a JSONObject, and null means nothing is shown.
		if (type == 119) {
			obj = (JSONObject) args[0];
			if (obj == null) {
				return;
			}
			String m = obj.optString("error");
			// A non-empty "error" value is shown as an alert and stops any further handling.
			if (!m.isEmpty()) {
				showAlert(m);
				return;
			}
			List<String> jygs = new ArrayList<String>();
			try {
				// If "jygs" is missing or holds a non-string item, the JSONException is only
				// printed. The dialog still opens with the names read so far, possibly none.
				for (int i = 0; i < obj.getJSONArray("jygs").length(); i++) {
					jygs.add(obj.getJSONArray("jygs").getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			builder = new AlertDialog.Builder(this);
			// -1 leaves no company preselected.
			builder.setTitle("选择您所属的经营公司")
					.setSingleChoiceItems(jygs.toArray(new String[0]), -1, new CarSourceClickListener(this, obj))
					.create().show();
		} else if (type == 120) {
			obj = (JSONObject) args[0];
			if (obj == null) {
				return;
			}
			// For type 120, only an error is reported; a successful response does nothing here.
			String m = obj.optString("error");
			if (!m.isEmpty()) {
				showAlert(m);
				return;
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_sell_car);
		// The title comes from the intent's action, so callers are expected to set one.
		setTitle(getIntent().getAction());
	}

	public void clickHandler(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.chooseSellCar0Btn:
			intent = new Intent(this, SellCarActivity.class);
			intent.setAction("个人卖车");
			intent.putExtra("type", "1");
			startActivity(intent);
			// Finishing here means Back from SellCarActivity skips this chooser.
			finish();
			break;
		case R.id.chooseSellCar1Btn:
			intent = new Intent(this, SellCarActivity.class);
			intent.setAction("商户卖车");
			intent.putExtra("type", "2");
			startActivity(intent);
			finish();
			break;
		case R.id.chooseSellCar2Btn:
			intent = new Intent(this, SellCarActivity.class);
			intent.setAction("场内商户卖车");
			intent.putExtra("type", "3");
			startActivity(intent);
			finish();
			break;
		case R.id.choose_sqsh:
			intent = new Intent(this, WebContentActivity.class);
			intent.putExtra("url", "C2_sqsh.jsp");
			intent.putExtra("title", "申请成为商户");
			startActivity(intent);
			// Unlike the sell options, this keeps the chooser open underneath.
			break;
		case R.id.choose_sqcnsh: { // 场内商户
			// The response is delivered to handleResult with type 119.
			new CarTask(ChooseSellCarActivity.this, 119).execute(new String[0]);
			break;
		}

		}
	}
}
