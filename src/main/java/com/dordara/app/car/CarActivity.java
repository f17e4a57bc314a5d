/*
 * Shows one car listing. onCreate binds the views, the action bar and the image options, then
 * starts a CarTask with task id 2 for the id carried in the launching intent's action. When that
 * task reports back, handleResult fills several parts of the screen from the returned CarInfo: the
 * header, photo and contact lines, and four tables. Those tables hold the basic and detail fields
 * laid out by the R.xml.car resource, the parsed pz option string, and the insurance string.
 * clickHandler reacts to taps by view id: it switches which of the four scroll views is visible,
 * or launches SMS, dialer or photo screens. All of these read the carData that handleResult
 * stored.
 */
package com.dordara.app.car;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import app.car.BaseActivity;
import app.car.CarInfo;
import app.car.CarTask;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class CarActivity extends BaseActivity {
	
	/**
	 * Each scroll view holds one of the four tables, and clickHandler keeps exactly one of them
	 * visible after any tab tap.
	 */
	public ScrollView infoScroll,lyScroll,pzScroll,bxScroll;
	public ImageView carImage;
	public TextView titleView, zpsView, phoneView;
	/**
	 * These are the tab buttons; the selected one gets the btn3_1 background and the other three
	 * get btn3.
	 */
	public Button infoButton, lyButton, pzButton,bxButton;
	public TableLayout infoTable, lyTable, pzTable,bxTable;

	/**
	 * The result of the CarTask, null until handleResult runs case 2. basic and detail are read by
	 * short field codes with optString, while photos and insurance are delimiter-joined strings.
	 */
	public CarInfo carData;
	public DisplayImageOptions imageOptions;
	public String TAG = "E_CarActivity";
	
	@Override
	public void handleResult(Integer result, int tid, Object... values) {
		switch (tid) {
		case 2:
			carData = (CarInfo) values[0];
			// An absent or empty id counts as a failed load: a toast asks the user to retry and no
			// view is filled.
			if (carData.id == null || carData.id.length() == 0) {
				Toast.makeText(CarActivity.this, "获取信息失败，请重试!", Toast.LENGTH_LONG)
						.show();
				break;
			}

			ImageLoader.getInstance().displayImage(carData.imageUrl, carImage, imageOptions, null);
			// A missing basic or detail leaves its fields as empty text.
			String title = "<big>"
					+ (carData.detail == null ? "" : carData.detail.optString( "mc", ""))
					+ "</big><br><font color=\"#848484\">&nbsp;编号："
					+ (carData.basic == null ? "" : carData.basic.optString( "bh", ""))
					+ "<br>&nbsp;厂商指导新车价："
					+ (carData.detail == null ? "" : carData.detail.optString(
							"zdjg", "")) + "万元" // 厂商指导价
					+ "<br>&nbsp;售价：</font><big><font color=\"#FA626F\">"
					+ (carData.basic == null ? "" : carData.basic.optString( "xszjg", "")) // 售价
					+ "</font></big><font color=\"#848484\">万元<br>&nbsp;上牌时间："
					+ (carData.basic == null ? "" : carData.basic.optString( "ccdjrq", ""))
					+ "<br>&nbsp;发布日期："
					+ (carData.basic == null ? "" : carData.basic
							.optString("djsj")) + "<br>&nbsp;修改日期："
					+ (carData.basic == null ? "" : carData.basic.optString("zjxgsj"))
					+ "</font>";

			// Html.fromHtml turns the big, font and br markup into styled text, and the nbsp
			// entities indent each label line.
			titleView.setText(Html.fromHtml(title));
			zpsView.setText("(" + carData.photoCount + "张照片)");
			// The phone line shows the number, then the contact name in parentheses, then the
			// jyhymc text on a new line.
			phoneView
					.setText(Html
							.fromHtml((carData.basic == null ? "" : carData.basic.optString( "lxdh", ""))
									+ "("
									+ (carData.basic == null ? "" : carData.basic.optString( "lxr", ""))
									+ ")<br>"
									+ (carData.basic == null ? "" : carData.basic.optString( "jyhymc", ""))));

			String[] keys, values1;

			// Each '#'-separated pz entry is a two-character key followed by its value. For
			// example, "A1有" becomes key "A1" with "√", and "B2选配" becomes "B2" with "⊙"; any
			// other value is kept as written.
			HashMap<String, String> pzValues = new HashMap<String, String>();
			values1 = carData.detail.optString("pz").split("#");
			for (String a : values1) {
				// Entries shorter than three characters have nothing after the key and are
				// dropped, which also covers empty pieces from the split.
				if (a.length() < 3)
					continue;
				String b = a.substring(2);
				if ("有".equals(b))
					b = "√";
				else if ("选配".equals(b))
					b = "⊙";
				// A repeated key keeps only its last value.
				pzValues.put(a.substring(0, 2), b);
			}

			TableRow tbRow;
			String tagVal;
			// R.xml.car describes the tables. Each section element holds item elements whose first
			// attribute is the row label text and whose second is the field key; in info and ly
			// both attributes are '#'-separated lists read by position.
			XmlResourceParser parser = getResources().getXml(R.xml.car);
			try {
				// The parser starts at START_DOCUMENT and is advanced by hand with next(). Each
				// section is consumed by an inner loop that stops on its own end tag, and the
				// outer next() then steps past that tag.
				while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlResourceParser.START_TAG) {
						// indexOf accepts any tag name that occurs inside "info,ly", so both
						// "info" and "ly" enter here. isInfo then picks the basic fields and
						// infoTable; otherwise the detail fields and lyTable are used.
						if ("info,ly".indexOf(tagVal = parser.getName()) >= 0) {
							boolean isInfo = "info".equals(tagVal);
							while (parser.getEventType() != XmlResourceParser.END_TAG
									|| !parser.getName().equals(tagVal)) {
								if (parser.getEventType() == XmlResourceParser.START_TAG
										&& parser.getName().equals("item")) {
									// Labels and keys pair by index, so the keys attribute needs
									// at least as many parts as the labels. For example, labels
									// "A#B" with keys "a#b" give one row of four cells: A, value
									// of a, B, value of b.
									keys = parser.getAttributeValue(0).split(
											"#");
									values1 = parser.getAttributeValue(1)
											.split("#");
									tbRow = new TableRow(this);
									for (int i = 0; i < keys.length; i++) {
										TextView textView0 = new TextView(this);
										textView0.setText(keys[i]);
										tbRow.addView(textView0);

										TextView textView1 = new TextView(this);
										textView1
												.setTextColor(getResources()
														.getColor(
																R.color.carinfo_background));
										textView1
												.setText(isInfo ? carData.basic
														.optString(values1[i])
														: carData.detail
																.optString(values1[i]));
										TableRow.LayoutParams lp1 = new TableRow.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT);
										// A lone pair lets its value span three columns so it
										// fills a row that otherwise holds two label/value pairs.
										if (keys.length == 1)
											lp1.span = 3;
										tbRow.addView(textView1, lp1);
									}

									if (isInfo)
										infoTable
												.addView(
														tbRow,
														new TableLayout.LayoutParams(
																ViewGroup.LayoutParams.FILL_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
									else
										lyTable
												.addView(
														tbRow,
														new TableLayout.LayoutParams(
																ViewGroup.LayoutParams.FILL_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));

									// A one-pixel grey view goes after each row as a divider.
									View gap = new View(this);
									gap.setBackgroundColor(Color.rgb(204, 204,
											204));
									gap.setLayoutParams(new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.FILL_PARENT, 1));
									(isInfo ? infoTable : lyTable).addView(gap);
								}
								parser.next();
							}
						} else if ("pz".equals(tagVal)) {
							// With no parsed pz values, this break leaves the outer parse loop. No
							// section after pz in the resource is read, and the finally block
							// still closes the parser.
							if (pzValues.isEmpty())
								break;
							while (parser.getEventType() != XmlResourceParser.END_TAG
									|| !parser.getName().equals(tagVal)) {
								if (parser.getEventType() == XmlResourceParser.START_TAG
										&& parser.getName().equals("item")) {
									String label = parser.getAttributeValue(0);
									String key = parser.getAttributeValue(1);
									// Only options present in the listing's pz string get a row,
									// with the value right-aligned across three columns.
									if (pzValues.containsKey(key)) {
										tbRow = new TableRow(this);

										TextView textView0 = new TextView(this);
										textView0.setText(label);
										tbRow.addView(textView0);

										TextView textView1 = new TextView(this);
										textView1.setTextColor(getResources()
												.getColor(R.color.carinfo_background));
										textView1.setText(pzValues.get(key));
										TableRow.LayoutParams lp1 = new TableRow.LayoutParams(
												ViewGroup.LayoutParams.WRAP_CONTENT,
												ViewGroup.LayoutParams.WRAP_CONTENT);
										lp1.gravity = Gravity.RIGHT;
										lp1.span = 3;
										tbRow.addView(textView1, lp1);

										pzTable
												.addView(
														tbRow,
														new TableLayout.LayoutParams(
																ViewGroup.LayoutParams.FILL_PARENT,
																ViewGroup.LayoutParams.WRAP_CONTENT));
										View gap = new View(this);
										gap.setBackgroundColor(Color.rgb(204, 204,
												204));
										gap.setLayoutParams(new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.FILL_PARENT, 1));
										gap.setTag("pz");
										pzTable.addView(gap);
									}
								}
								parser.next();
							}
						}
					}
					parser.next();
				}
			} catch (XmlPullParserException e1) {
				// A parse error stops table building at that point. Rows already added stay, and
				// the insurance table below is still filled.
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				parser.close();
			}
			
			// insurance is a '$'-separated list of name#content pairs, and the regex escapes '$',
			// which would otherwise match end of input. For example, "A#1$B" gives one row A/1,
			// while "B", lacking a '#', fails the length check and is skipped.
			if(!carData.insurance.isEmpty()){
				String[] categories = carData.insurance.split("\\$");
				for(String category : categories){
					String[] cArray = category.split("#");//[0]为名称，1:为内容
					if(cArray == null || cArray.length != 2)
						continue;
					
					tbRow = new TableRow(this);
					TextView textView0 = new TextView(this);
					textView0.setText(cArray[0]);
					tbRow.addView(textView0);

					TextView textView1 = new TextView(this);
					textView1.setTextColor(getResources().getColor(R.color.carinfo_background));
					textView1.setText(cArray[1]);
					TableRow.LayoutParams lp1 = new TableRow.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lp1.gravity = Gravity.RIGHT;
					lp1.span = 3;
					tbRow.addView(textView1, lp1);
					
					bxTable
					.addView(
							tbRow,
							new TableLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					
					View gap = new View(this);
					gap.setBackgroundColor(Color.rgb(204, 204,
							204));
					gap.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 1));
					bxTable.addView(gap);
				}
			}

			break;
		default:
		}

	}

	/**
	 * Every branch reads carData, so a tap expects handleResult to have stored it first.
	 */
	public void clickHandler(View vi) {
		// Padding is read from the tapped button before its background changes, because setting a
		// background drawable can replace a view's padding. The saved values are then applied to
		// all four tab buttons so they keep one size.
		int hPos = vi.getPaddingLeft(), vPos = vi.getPaddingTop(), hPos1 = vi
				.getPaddingRight(), vPos1 = vi.getPaddingBottom();
		switch (vi.getId()) {
		case R.id.car_msg:
			Intent intent1 = new Intent();
			intent1.setAction(Intent.ACTION_SENDTO);
			// The SMS goes to the lxdh number with a prefilled message quoting the listing's bh,
			// mc and xszjg; a missing basic or detail leaves those parts empty.
			intent1.setData(Uri.parse("smsto:"+(carData.basic == null?"":carData.basic.optString("lxdh",""))));
			String sms_body = "您好，我在优驰网上看到您发的编号为"+
				(carData.basic == null?"":carData.basic.optString("bh",""))+"【"+(carData.detail == null?"":carData.detail.optString("mc",""))+
						"】 售价【"+(carData.basic == null?"":carData.basic.optString("xszjg",""))+"万元】很感兴趣，我想了解一下车的情况。";
			intent1.putExtra("sms_body", sms_body);
			startActivity(intent1);
			break;
			case R.id.car_phone:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+(carData.basic == null?"":carData.basic.optString("lxdh",""))));
				startActivity(intent);
				break;
		case R.id.car_iv:
			// One photo opens the pager directly at index 0, and more than one opens the grid.
			// Both receive the '#'-separated photo ids and the mc name.
			if (carData.photoCount == 0) // 无照片
				break;
			else if (carData.photoCount == 1) {
				intent = new Intent(CarActivity.this, CarPagerActivity.class);
				intent.putExtra("zphs", carData.photos.split("#"));
				intent.putExtra("position", 0);
				intent.putExtra("mc", carData.detail == null ?"":carData.detail.optString("mc",""));
				startActivity(intent);
			} else {
				intent = new Intent(CarActivity.this, CarGridActivity.class);
				intent.putExtra("zphs", carData.photos.split("#"));
				intent.putExtra("mc", carData.detail == null ?"":carData.detail.optString("mc",""));
				startActivity(intent);
			}
			break;
		// Each tab case marks the tapped button selected, resets the other three and shows only
		// its own scroll view.
		case R.id.car_info_btn:
			vi.setBackgroundResource(R.drawable.btn3_1);
			vi.setPadding(hPos, vPos, hPos1, vPos1);

			lyButton.setBackgroundResource(R.drawable.btn3);
			lyButton.setPadding(hPos, vPos, hPos1, vPos1);

			pzButton.setBackgroundResource(R.drawable.btn3);
			pzButton.setPadding(hPos, vPos, hPos1, vPos1);

			bxButton.setBackgroundResource(R.drawable.btn3);
			bxButton.setPadding(hPos, vPos, hPos1, vPos1);
			
			infoScroll.setVisibility(View.VISIBLE);
			lyScroll.setVisibility(View.GONE);
			pzScroll.setVisibility(View.GONE);
			bxScroll.setVisibility(View.GONE);
			break;
		case R.id.car_ly_btn:
			vi.setBackgroundResource(R.drawable.btn3_1);
			vi.setPadding(hPos, vPos, hPos1, vPos1);

			infoButton.setBackgroundResource(R.drawable.btn3);
			infoButton.setPadding(hPos, vPos, hPos1, vPos1);

			pzButton.setBackgroundResource(R.drawable.btn3);
			pzButton.setPadding(hPos, vPos, hPos1, vPos1);

			bxButton.setBackgroundResource(R.drawable.btn3);
			bxButton.setPadding(hPos, vPos, hPos1, vPos1);

			infoScroll.setVisibility(View.GONE);
			lyScroll.setVisibility(View.VISIBLE);
			pzScroll.setVisibility(View.GONE);
			bxScroll.setVisibility(View.GONE);
			break;
		case R.id.car_pz_btn:
			vi.setBackgroundResource(R.drawable.btn3_1);
			vi.setPadding(hPos, vPos, hPos1, vPos1);

			lyButton.setBackgroundResource(R.drawable.btn3);
			lyButton.setPadding(hPos, vPos, hPos1, vPos1);

			infoButton.setBackgroundResource(R.drawable.btn3);
			infoButton.setPadding(hPos, vPos, hPos1, vPos1);

			bxButton.setBackgroundResource(R.drawable.btn3);
			bxButton.setPadding(hPos, vPos, hPos1, vPos1);

			infoScroll.setVisibility(View.GONE);
			lyScroll.setVisibility(View.GONE);
			pzScroll.setVisibility(View.VISIBLE);
			bxScroll.setVisibility(View.GONE);
			break;
		case R.id.car_bx_btn:
			vi.setBackgroundResource(R.drawable.btn3_1);
			vi.setPadding(hPos, vPos, hPos1, vPos1);

			lyButton.setBackgroundResource(R.drawable.btn3);
			lyButton.setPadding(hPos, vPos, hPos1, vPos1);

			infoButton.setBackgroundResource(R.drawable.btn3);
			infoButton.setPadding(hPos, vPos, hPos1, vPos1);

			pzButton.setBackgroundResource(R.drawable.btn3);
			pzButton.setPadding(hPos, vPos, hPos1, vPos1);

			infoScroll.setVisibility(View.GONE);
			lyScroll.setVisibility(View.GONE);
			pzScroll.setVisibility(View.GONE);
			bxScroll.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car);
		setTitle("车辆详情");

		infoScroll = (ScrollView) findViewById(R.id.car_scrollView);
		lyScroll = (ScrollView) findViewById(R.id.car_ly_scrollView);
		pzScroll = (ScrollView) findViewById(R.id.car_pz_scrollView);
		bxScroll = (ScrollView) findViewById(R.id.car_bx_scrollView);
		carImage = (ImageView) findViewById(R.id.car_iv);
		infoButton = (Button) findViewById(R.id.car_info_btn);
		lyButton = (Button) findViewById(R.id.car_ly_btn);
		pzButton = (Button) findViewById(R.id.car_pz_btn);
		bxButton = (Button) findViewById(R.id.car_bx_btn);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setIcon(R.drawable.homeup);
		this.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showStubImage(R.drawable.ic_stub) // 设置图片下載期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(MyApplication.instance.memoryCacheEnabled) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(MyApplication.instance.memoryCacheEnabled) // 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(10)); // 设置成圆角图片
		imageOptions = builder.build();

		// The car id travels in the intent's action string and is handed to CarTask below.
		Intent intent = getIntent();
		String id = intent.getAction();
		titleView = (TextView) findViewById(R.id.car_title_tv);
		zpsView = (TextView) findViewById(R.id.car_zps);
		phoneView = (TextView) findViewById(R.id.car_lxdh);
		infoTable = (TableLayout) findViewById(R.id.TableLayout1);
		infoTable.setStretchAllColumns(true); // 设置各列的宽度可以随之改变，以充满屏幕
		infoTable.setShrinkAllColumns(true); // 设置所有列是否可以收缩
		lyTable = (TableLayout) findViewById(R.id.TableLayout2);
		lyTable.setStretchAllColumns(true); // 设置各列的宽度可以随之改变，以充满屏幕
		lyTable.setShrinkAllColumns(true); // 设置所有列是否可以收缩
		pzTable = (TableLayout) findViewById(R.id.TableLayout3);
		pzTable.setStretchAllColumns(true); // 设置各列的宽度可以随之改变，以充满屏幕
		pzTable.setShrinkAllColumns(true); // 设置所有列是否可以收缩
		
		bxTable = (TableLayout) findViewById(R.id.TableLayout01);
		bxTable.setStretchAllColumns(true); // 设置各列的宽度可以随之改变，以充满屏幕
		bxTable.setShrinkAllColumns(true); // 设置所有列是否可以收缩
		
		// Task id 2 ties the result to the case handled in handleResult. The views must be bound
		// above before this call, since handleResult writes into them.
		new CarTask(this, 2).execute(id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
