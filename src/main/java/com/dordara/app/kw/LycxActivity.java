/*
 * Shows a car's details in two switchable tables filled from one server response. onCreate binds
 * the tables and starts CarTask with request code 118, using the intent's action as the key. The
 * response arrives in handleResult, which walks the R.xml.car resource to decide which rows to
 * build. Rows in the "ly" section take their values from JSON fields named in the XML. Rows in the
 * "pz" section appear only for codes present in the response's "pz" string. clickHandler switches
 * which scroll view is visible and restyles the two buttons.
 */
package com.dordara.app.kw;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.car.BaseActivity;
import app.car.CarTask;

import com.dordara.app.web.R;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LycxActivity extends BaseActivity {
	
	public TableLayout tableLy,tablePz;
	public ScrollView scrollLy,scrollPz;
	public Button btnLy,btnPz;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lycx);
		scrollLy = (ScrollView) findViewById(R.id.kw_car_ly_scrollView);
		scrollPz = (ScrollView) findViewById(R.id.kw_car_pz_scrollView);
		btnLy=(Button) findViewById(R.id.kw_car_ly_btn);
		btnPz=(Button) findViewById(R.id.kw_car_pz_btn);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.homeup);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		Intent intent = getIntent();
		String key = intent.getAction();
		tableLy = (TableLayout) findViewById(R.id.kw_TableLayout2);//得到表格
		tableLy.setStretchAllColumns(true);//表格列宽可拉伸
		tableLy.setShrinkAllColumns(true); //表格列宽可收缩
	    tablePz = (TableLayout) findViewById(R.id.kw_TableLayout3);//得到表格
	    tablePz.setStretchAllColumns(true);//表格列宽可拉伸
		tablePz.setShrinkAllColumns(true); //表格列宽可收缩
		// The intent action carries the lookup key, and 118 tags the callback so handleResult can
		// recognise this request.
		new CarTask(this, 118).execute(key);
	}

	@Override
	public void handleResult(Integer code, int what, Object... args) {
		if (what == 118) {
			JSONObject jObj = (JSONObject) args[0];
			HashMap<String, String> map=new HashMap<String, String>();
			String pz=jObj.optString("pz");
			// Entries are '#'-separated, with the first two characters as a code and the rest as
			// its value. For example, "A1有#B2选配" maps A1 to "√" and B2 to "⊙". Entries shorter
			// than three characters are skipped.
			for(String str : pz.split("#")){
				if(str.length()<3){
					continue;
				}
				String value=str.substring(2);
				if("有".equals(value)){
					value="√";
				}else if("选配".equals(value)){
					value="⊙";
				}
				map.put(str.substring(0, 2),value);
			}
			XmlResourceParser parser = getResources().getXml(R.xml.car);
			try {
				// The outer loop visits every event. Each section's inner loop consumes events up
				// to that section's end tag, and the outer next() then steps past it.
				while(parser.getEventType()!=XmlPullParser.END_DOCUMENT){
					if(parser.getEventType()==XmlPullParser.START_TAG){
						String nodeName=parser.getName();
						if("ly".indexOf(nodeName)>=0){
							while(true){
								if(parser.getEventType()==XmlPullParser.END_TAG && parser.getName().equals(nodeName) ){
									break;
								}
								if(parser.getEventType()==XmlPullParser.START_TAG && parser.getName().equals("item") ){
									// Attribute 0 holds '#'-separated labels and attribute 1 the
									// matching JSON keys, paired by position. Each pair adds a
									// label cell and a value cell to one row, so "A#B" with "x#y"
									// gives four cells.
									String[] names=parser.getAttributeValue(0).split("#");
									String[] keys=parser.getAttributeValue(1).split("#");
									TableRow tableRow = new TableRow(this);
									for(int i=0;i<names.length;i++){
										TextView view=new TextView(this);
										view.setText(names[i]);
										tableRow.addView(view);
										view=new TextView(this);
										view.setTextColor(getResources().getColor(R.color.carinfo_background));
										view.setText(jObj.optString(keys[i]));
										TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);            
										// A row with a single pair makes its value cell span three
										// columns.
										if(names.length==1){
											layoutParams.span=3;
										}
										tableRow.addView(view,layoutParams);
									}
									tableLy.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT));
									// Each row is followed by a one-pixel grey divider view.
									View divider = new View(this);
									divider.setBackgroundColor(Color.rgb(204, 204, 204)); // 深色
									divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
									tableLy.addView(divider);
								}
								parser.next();
							}
						}else if("pz".equals(nodeName)){
							// With no parsed codes this break ends the outer loop, so no XML after
							// this point is read.
							if(map.isEmpty()){
								break;
							}
							while(true){
								if(parser.getEventType()==XmlPullParser.END_TAG && parser.getName().equals(nodeName) ){
									break;
								}
								if(parser.getEventType()==XmlPullParser.START_TAG && parser.getName().equals("item") ){
									String name=parser.getAttributeValue(0);
									String key=parser.getAttributeValue(1);
									// Only codes present in the response get a row, showing the
									// mapped symbol or the raw text.
									if(map.containsKey(key)){
										TableRow tableRow = new TableRow(this);
										TextView view=new TextView(this);
										view.setText(name);
										tableRow.addView(view);
										view=new TextView(this);
										view.setTextColor(getResources().getColor(R.color.carinfo_background));
										view.setText(map.get(key));
										TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);    
										layoutParams.gravity=Gravity.RIGHT;
										layoutParams.span=3;
										tableRow.addView(view,layoutParams);
										tablePz.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
										View divider = new View(this);
										divider.setBackgroundColor(Color.rgb(204, 204, 204)); // 深色
										divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
										divider.setTag("pz");
										tablePz.addView(divider);
									}
								}
								parser.next();
							}
						}
					}
					parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The parser is closed whether parsing finished or threw.
				parser.close();
			}
		}
	}

	public void clickHandler(View v) {
		// Padding is saved first because setBackgroundResource can replace it with the drawable's
		// own padding. It is then restored on both buttons.
		int left=v.getPaddingLeft();
		int top=v.getPaddingTop();
		int right=v.getPaddingRight();
		int bottom=v.getPaddingBottom();
		switch (v.getId()) {
		case R.id.kw_car_ly_btn:
			v.setBackgroundResource(R.drawable.btn3_1);
			v.setPadding(left, top, right, bottom);
			btnPz.setBackgroundResource(R.drawable.btn3);
			btnPz.setPadding(left, top, right, bottom);
			scrollLy.setVisibility(View.VISIBLE);
			scrollPz.setVisibility(View.GONE);
			break;
		case R.id.kw_car_pz_btn:
			v.setBackgroundResource(R.drawable.btn3_1);
			v.setPadding(left, top, right, bottom);
			btnLy.setBackgroundResource(R.drawable.btn3);
			btnLy.setPadding(left, top, right, bottom);
			scrollLy.setVisibility(View.GONE);
			scrollPz.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
