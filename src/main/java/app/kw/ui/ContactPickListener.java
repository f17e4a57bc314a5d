/*
 * Dialog item handler for picking a contact. It reads the "lxr" array from the JSON given at
 * construction, takes the entry at the clicked index, splits it on ':', and stores both halves in
 * the activity's form data.
 */
package app.kw.ui;

import android.content.DialogInterface;

import com.dordara.app.kw.SellCarActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系方式选择
 */
public class ContactPickListener implements DialogInterface.OnClickListener {
    public final SellCarActivity activity;
    public final JSONObject json;

    public ContactPickListener(SellCarActivity activity, JSONObject json) {
        super();
        this.activity = activity;
        this.json = json;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONArray arr = json.getJSONArray("lxr");
            String contact = arr.getString(which);
            // Entries are read as "key:label", and index 1 is read unconditionally. For example,
            // "7:Front desk" stores h_lxr=7 and lxr=Front desk.
            String[] split = contact.split(":");

            // 保存联系人
            activity.formData.putString("h_lxr", split[0]);
            activity.formData.putString("lxr", split[1]);
            activity.contactText.setText(split[1]);
            dialog.dismiss();
        } catch (JSONException e) {
            // A JSON error happens before any form write, so the dialog stays open and the form is
            // unchanged.
            e.printStackTrace();
        }
    }
}
