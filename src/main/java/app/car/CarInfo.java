/*
 * Holds one car's list or detail data; string fields default to empty and the JSON parts start
 * null.
 */
package app.car;

import org.json.JSONObject;

public class CarInfo {
    public JSONObject basic,detail;
    public String imageUrl = "",price="",subtitle="",title="",id="";
    public boolean more;
    public int photoCount;
    public String photos="";
    public String insurance="";
}
