/*
 * Wraps two encrypted car API calls and turns their JSON replies into CarInfo objects. getCarInfo
 * posts an id and reads a three-element array: basic, detail and photo info. searchCars posts four
 * filters plus a page index and maps each row of the reply to one CarInfo. Null arguments are sent
 * as empty strings. A JSONException is printed and swallowed, so the caller gets whatever was
 * filled in before the error.
 */
package app.car;

import com.dordara.app.web.MyApplication;

import app.web.helper.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CarUtil {
    public static String TAG = "E_CarUtil";
    public static CarInfo getCarInfo(String id){
        String args = "";
        CarInfo result=new CarInfo();
        try {
            args = new JSONStringer().object().key("id").value(id==null?"":id).endObject().toString();
            String data = ApiRequest.postEncrypted("car", "info", args).asText();
            JSONArray rows = new JSONArray(data);
            // Elements 0 to 2 must be objects; a shorter reply throws and leaves the later fields
            // at their defaults.
            result.basic=rows.getJSONObject(0);
            result.detail=rows.getJSONObject(1);
            JSONObject photoInfo=rows.getJSONObject(2);
            result.photoCount=photoInfo.optInt("count");
            result.photos=photoInfo.optString("zphs");
            result.insurance=photoInfo.optString("bxlp");
            result.id=result.detail.getString("bh");
            // Only the size differs from the search thumbnail: 300x225 here, 200x150 in
            // searchCars.
            result.imageUrl= MyApplication.instance.getServletUrl()+"?act=car&cz=showpic&id="+result.id+"&w=300&h=225";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<CarInfo> searchCars(String pp, String cx, String jg, String cl, int pageIndex) {
        String args = "";
        List<CarInfo> result=new ArrayList<>();
        try {
            args = new JSONStringer().object()
                    .key("pp").value(pp==null?"":pp)
                    .key("cx").value(cx==null?"":cx)
                    .key("jg").value(jg==null?"":jg)
                    .key("cl").value(cl==null?"":cl)
                    .key("pageIndex").value(pageIndex)
                    .endObject().toString();
            String data = ApiRequest.postEncrypted("car", "list", args).asText();
            JSONArray rows = new JSONArray(data);
            for (int i = 0; i < rows.length(); i++) {
                CarInfo line=new CarInfo();
                JSONObject row_i = rows.getJSONObject(i);
                // getString throws when a row has no id, which ends the loop; rows already added
                // are still returned.
                line.id=row_i.getString("id");
                line.title=row_i.optString("title");
                line.price=row_i.optString("jg");
                line.more=row_i.optBoolean("more");
                line.subtitle=row_i.optString("subtitle");
                line.imageUrl= MyApplication.instance.getServletUrl()+"?act=car&cz=showpic&id="+line.id+"&w=200&h=150";
                result.add(line);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
