/*
 * Handles a pick in the brand-model dialog. Index 0 opens SellCarSelectPpActivity for a result
 * with request code 201, and any other index selects entry which-1 of ppArray. Each entry is split
 * on ':' into a hidden key, a display name and a description, which are stored in formData and
 * shown on screen. The display name "没有合适的车型" instead clears the key and description and returns
 * the form to step 1.
 */
package app.kw.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dordara.app.kw.SellCarActivity;
import com.dordara.app.kw.SellCarSelectPpActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 保存品牌列表
 */
public class PpPickDialogListener implements DialogInterface.OnClickListener {
    public final SellCarActivity activity;
    public final JSONArray ppArray;

    public PpPickDialogListener(SellCarActivity activity, JSONArray ppArray) {
        super();
        this.activity = activity;
        this.ppArray = ppArray;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // 用户选择了其他车型
            dialog.dismiss();
            // 进入选择品牌页面
            Intent intent = new Intent(activity, SellCarSelectPpActivity.class);
            // The result comes back to the activity's onActivityResult under request code 201.
            activity.startActivityForResult(intent, 201);
        } else {
            try {
                // 把用户选择的品牌型号设置到界面上并保存
                String sel = ppArray.getString(which - 1);
                String[] split = sel.split(":");
                activity.formData.putString("h_ppxh", split[0]);
                activity.formData.putString("ppxh", split[1]);
                activity.modelText.setText(split[1]);
                // 判断是否为“没有合适的车型”
                if ("没有合适的车型".equals(activity.modelText.getText())) {
                    // For this choice an entry may have only two fields, because split[2] is read
                    // only in the else branch.
                    activity.formData.remove("h_ppxh");
                    activity.formData.remove("cxsm");
                    // 显示步骤1
                    activity.step1View.setVisibility(View.VISIBLE);
                    // 隐藏步骤2
                    activity.queryResultLayout.setVisibility(View.GONE);
                } else {
                    // 保存车型说明
                    activity.formData.putString("cxsm", split[2]);
                    activity.queryResultText.setText(split[2]);
                    // 隐藏步骤1
                    activity.step1View.setVisibility(View.GONE);
                    // 显示步骤2
                    activity.queryResultLayout.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            } catch (JSONException e) {
                // getString is the only call that throws here, and it runs before any write, so
                // the dialog stays open and nothing is stored.
                e.printStackTrace();
            }
        }
    }
}
