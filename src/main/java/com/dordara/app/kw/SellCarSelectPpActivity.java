/*
 * Builds a three-level brand, series and model picker for the sell-car flow. onCreate reads the pp
 * XML resource as a stream of parser events. From it, it builds two things: a flat list of brand
 * names and bracketed item headers for the first list, and a map from each brand to its cj group
 * markers and cx model entries. It then gives each of the three lists a listener object that
 * receives this activity. The series and model lists start hidden. When handleResult gets type
 * 110, it fills the model list from a JSON array and shows it.
 */
package com.dordara.app.kw;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.car.BaseActivity;
import com.dordara.app.car.SideBar;
import app.car.filter.IndexedPpAdapter;
import app.kw.ui.PpItemClickListener;
import app.kw.ui.PpItemSelectListener;
import app.kw.ui.PpListAdapter;
import app.kw.ui.PpListTouchListener;
import app.kw.ui.PpSubmitClickListener;
import app.kw.ui.PpTouchListener;
import com.dordara.app.web.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * @类功能描述: 卖车选择品牌车型
 */
public class SellCarSelectPpActivity extends BaseActivity {
	public ListView brandListView;
	public ListView seriesListView;
	public ListView modelListView;
	public TextView selectedAlphabet;
	public SideBar sideBar;
	/**
	 * Maps each brand name from a pp tag to its entries in document order: a "cj" + value row for
	 * each group, followed by "brand#group#model" strings for that group's cx tags.
	 */
	public HashMap<String, ArrayList<String>> carPp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_sell_car_select_pp);
		brandListView = (ListView)findViewById(R.id.sellPpListView);
		seriesListView = (ListView)findViewById(R.id.sellPp1ListView);
		modelListView = (ListView)findViewById(R.id.sellPp2ListView);
		selectedAlphabet = (TextView)findViewById(R.id.sellSelectedAlphabet);
		sideBar = (SideBar)findViewById(R.id.sellSideBar);
		selectedAlphabet.setVisibility(View.INVISIBLE);
		ArrayList<String> ppList = new ArrayList<String>();
		// This fixed entry sits ahead of every parsed brand, so index 0 of the brand list never
		// corresponds to a pp tag.
		ppList.add("没有合适的车型"); 
		XmlResourceParser xrp = getResources().getXml(R.xml.pp);
		try {
			String node = null;
			if (carPp == null) {
				carPp = new HashMap<String, ArrayList<String>>();
			}
			String pp = null;
			String cj = null;
			ArrayList<String> seriesItems = null;
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					node = xrp.getName();
					String v;
					if ("item".equals(node)) {
						// An item tag's first attribute is wrapped in brackets, so "A" becomes
						// "[A]". These headers are interleaved with the brand names in the order
						// they appear in the XML.
						ppList.add("[" + xrp.getAttributeValue(0) + "]");
					}
					if ("pp".equals(node)) {
						ppList.add(xrp.getAttributeValue(0));
					}

					if ("pp".equals(node)) {
						// A brand's entry list is stored only when the next pp tag starts, so the
						// last brand has to be stored after the loop.
						if(pp != null) {
							carPp.put(pp, seriesItems);
						}
						pp = xrp.getAttributeValue(0);
						seriesItems = new ArrayList<String>();
					}
					else if ("cj".equals(node)) {
						// cj and cx tags must come after a pp tag; before the first pp, seriesItems is
						// null.
						cj = xrp.getAttributeValue(0);
						// For example, a cj attribute G adds the row "cjG", which marks the start
						// of that group's models.
						seriesItems.add("cj" + cj);
					}
					else if ("cx".equals(node)) {
						// 车型名称在标签的文本节点中
						xrp.next();
						// The extra next() moves onto the tag's text event, and the latest pp and
						// cj values are joined with it. For example, brand B, group G and text T
						// give "B#G#T".
						v = xrp.getText();
						seriesItems.add(pp + "#" + cj + "#" + v);
					}
				}
				xrp.next();
			}
			// Stores the final brand, which no later pp tag would otherwise flush into the map.
			carPp.put(pp, seriesItems);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parser is closed whether parsing succeeds or fails. After an exception, ppList
			// and carPp keep whatever was parsed up to that point.
			xrp.close();
		}
		IndexedPpAdapter adapter = new IndexedPpAdapter(this, ppList);
		brandListView.setAdapter(adapter);
		// The side bar drives brandListView and shows letters in selectedAlphabet, which starts
		// invisible.
		sideBar.bindViews(brandListView, selectedAlphabet);
		brandListView.setOnTouchListener(new PpListTouchListener(this));
		brandListView.setOnItemClickListener(new PpItemClickListener(this));
		seriesListView.setOnTouchListener(new PpTouchListener(this));
		seriesListView.setOnItemClickListener(new PpSubmitClickListener(this));
		modelListView.setOnItemClickListener(new PpItemSelectListener(this));
		// Only the brand list is visible when the screen opens.
		seriesListView.setVisibility(View.GONE);
		modelListView.setVisibility(View.GONE);
	}

	

	@Override
	public void handleResult(Integer result, int type, Object... args) {
		if (type == 110) {
			ArrayList<String> modelItems = new ArrayList<String>();
			try {
				// args[0] is read as JSON array text. Each object becomes "pp#cx#xsmc#lyid#cxsm",
				// and optString turns a missing key into an empty string, so pp "B" and cx "C"
				// alone give "B#C###".
				JSONArray array = new JSONArray(args[0].toString());
				for(int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String ppName = obj.optString("pp");
					String cxName = obj.optString("cx");
					String xsmc = obj.optString("xsmc");
					String lyid = obj.optString("lyid");
					String cxsm = obj.optString("cxsm");
					modelItems.add(ppName + "#" + cxName + "#" + xsmc + "#" + lyid + "#" + cxsm);
				}
			} catch (JSONException e) {
				// If the JSON is malformed, the entries parsed before the error are still shown.
				e.printStackTrace();
			}
			PpListAdapter itemAdapter = new PpListAdapter(this, modelItems);
			modelListView.setAdapter(itemAdapter);
			modelListView.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

        case android.R.id.home:
            // app icon in action bar clicked; close this screen.
            this.finish();
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

}
