/*
 * Parses an option string of "&"-separated "key:rest" entries into groups keyed by the part before
 * the first colon. It keeps first-seen key order and drops repeated entries within a group, and
 * keys mirrors the map order so positions index groups. One shared instance is built from the
 * url_jsp resource and the application's permission string, and setOptions rebuilds it in place.
 * Item names and the red dot marker come from splitting each stored rest again at its next colon.
 * saveFlags records which entries are new as qxcode_ preferences.
 */
package app.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class JspOptions {
    public static JspOptions instance;
	
	public Map<String,ArrayList<String>> options = new LinkedHashMap<String,ArrayList<String>>();
	public String url;
	public String[] keys = new String[0];
	
	public static JspOptions getInstance(){
		if(instance == null){
			synchronized (JspOptions.class) {
				instance = new JspOptions(MyApplication.instance.getResources().getString(R.string.url_jsp), MyApplication.instance.getPermission());
			}
		}
		return instance;
	}
	
	public JspOptions(String url, String str){
		this.url = url;
		if(str == null || str.length() == 0) return;
        String[] op = str.split("&");
        String[] v = null;
        for(int i = 0; i < op.length; i++){
        	if(op[i].length() == 0) continue;
        	// Each non-empty entry must contain a colon, or v[1] throws. For example, "g:Name:7"
        	// puts "Name:7" under group g.
        	v = op[i].split(":",2);
        	if(options.containsKey(v[0])){
        		ArrayList<String> vs = options.get(v[0]);
        		if(vs.contains(v[1])) continue;
        		vs.add(v[1]);
        	} else {
        		ArrayList<String> vs = new ArrayList<String>();
        		vs.add(v[1]);
        		options.put(v[0], vs);
        	}
        }
        keys = options.keySet().toArray(new String[0]);
	}
	
	public String getItemName(int groupPos, int childPos){
		ArrayList<String> vs = options.get(keys[groupPos]);
        // groupPos indexes keys and childPos indexes that group's list. For a stored "Name:7" this
        // returns "Name".
        String[] vi = vs.get(childPos).split(":",2);
        return vi[0];
	}
	
	public Spanned buildItemLabel(int groupPos, int childPos){
        ArrayList<String> vs = options.get(keys[groupPos]);
        String[] vi = vs.get(childPos).split(":",2);
        StringBuilder sb = new StringBuilder();
        sb.append(getItemName(groupPos,childPos));
        // The marker shows when qxcode_ plus the part after the name, e.g. qxcode_7, was stored as
        // true by saveFlags.
        if(PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).getBoolean("qxcode_"+vi[1], false)){
        	sb.append("<font color=\"#D83438\">").append("●").append("</front>");
        }
        return Html.fromHtml(sb.toString());
	}
	
	public void saveFlags(String oldValue, String newValue){
		// A null or unchanged old value stores nothing. Otherwise, each new entry needs at least
		// two colons, or v[2] throws.
		if(oldValue == null || oldValue.equals(newValue)) return;
        String[] op = newValue.split("&");
        String[] v = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
    	SharedPreferences.Editor editor = prefs.edit();
        for(int i = 0; i < op.length; i++){
        	if(op[i].length() == 0) continue;
        	v = op[i].split(":",3);
        	// An entry is new if it is not one of oldValue's "&"-separated entries; its third colon
        	// field is flagged. E.g. "a:n:7" missing from oldValue stores qxcode_7 = true.
        	if(("&"+oldValue+"&").indexOf("&"+op[i]+"&") < 0)
        		editor.putBoolean("qxcode_"+v[2], true);
        }
        // Flags are only ever set to true here; nothing in this class clears them.
        editor.commit();
	}
	
	public void setOptions(String str){
		// Uses the same parsing as the constructor, but old groups are cleared first and an empty
		// string also resets keys.
		options.clear();
		if(str == null || str.length() == 0) {
			keys = new String[0];
			return;
		}
        String[] op = str.split("&");
        String[] v = null;
        for(int i = 0; i < op.length; i++){
        	if(op[i].length() == 0) continue;
        	v = op[i].split(":",2);
        	if(options.containsKey(v[0])){
        		ArrayList<String> vs = options.get(v[0]);
        		if(vs.contains(v[1])) continue;
        		vs.add(v[1]);
        	} else {
        		ArrayList<String> vs = new ArrayList<String>();
        		vs.add(v[1]);
        		options.put(v[0], vs);
        	}
        }
        keys = options.keySet().toArray(new String[0]);
	}

}
