package app.kw.ui;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.web.helper.ApiRequest;

/**
 * Static helpers that send a request through ApiRequest and parse the result text as JSON.
 */
public class KwRequest {
    public static String TAG = "KwUtil";

    public static JSONArray EMPTY_ARRAY = new JSONArray();
    public static JSONObject EMPTY_OBJECT = new JSONObject();

    /**
     * @param act，cz参数
     * @return 返回result值为数组情况
     * */
    public static JSONArray requestArray(String act, String cz, String[] keys, String[] values) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // keys and values are parallel arrays, and values must be at least as long as keys.
            // null keys sends no parameters. A repeated key keeps its last value.
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    params.put(keys[i], values[i]);
                }
            }

            String retString = ApiRequest.postEncrypted(act, cz, ApiRequest.buildQuery(params)).asText();
            return new JSONArray(retString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a JSONException ends up here. A fresh empty array is returned, because SellCarActivity
        // adds to the list it gets.
        return new JSONArray();
    }

    /**
     * @param act，cz参数
     * @return 返回result值为对象情况
     * */
    public static JSONObject requestObject(String act, String cz, String[] keys, String[] values) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    params.put(keys[i], values[i]);
                }
            }

            String retString = ApiRequest.postEncrypted(act, cz, ApiRequest.buildQuery(params)).asText();
            return new JSONObject(retString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException returns the one shared EMPTY_OBJECT, so callers must not add to it.
        return EMPTY_OBJECT;
    }
}
