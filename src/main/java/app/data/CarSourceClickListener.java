/*
 * Handles a tap on a list dialog item by starting a CarTask with code 120 on the entry of the JSON
 * array jygs at the tapped position, then closing the dialog.
 */
package app.data;

import android.content.DialogInterface;

import app.car.CarTask;

import com.dordara.app.web.ChooseSellCarActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSourceClickListener implements DialogInterface.OnClickListener {

    public final ChooseSellCarActivity activity;
    public final JSONObject data;

    public CarSourceClickListener(ChooseSellCarActivity activity,JSONObject data){
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If data has no jygs array or no entry at that index, the JSONException is only printed
        // and the dialog stays open.
        try {
            new CarTask(this.activity, 120).execute(data.getJSONArray("jygs").getString(which));
            dialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
