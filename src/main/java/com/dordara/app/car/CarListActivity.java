/*
 * Shows a paged list of cars that can be filtered by brand, series, price and age, with a "more"
 * footer row under the cars. Each filter button opens FilterActivity for a result, and
 * onActivityResult stores the choice, resets to page 1 and runs a CarTask. The task reports back
 * through handleResult, which replaces or appends to the adapter's list and updates its hasMore
 * flag. The footer row and the row views read that flag and the activity's pageIndex. The filter
 * fields and the page number are saved in the instance state and restored in onCreate.
 */
package com.dordara.app.car;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.car.BaseActivity;
import app.car.CarClickListener;
import app.car.CarInfo;
import app.car.CarTask;
import app.car.QueryClickListener;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CarListActivity extends BaseActivity {

	public String TAG = "E_CarListActivity";

	/**
	 * Filter values passed to every CarTask query. A null or empty value is sent as it is. They
	 * are saved under the keys "cx", "pp", "jg" and "cl".
	 */
	public String series;

	public String brand;
	public String price;
	public String age;

	public Button brandButton;
	public Button priceButton;
	public Button ageButton;

	/**
	 * One-based page number sent with each query. It is reset to 1 by every filter change and
	 * refresh. The footer row hides itself only while this is 1 and there is nothing more to load.
	 */
	public int pageIndex = 1;

	public ListView listView;

	public CarAdapter adapter;

	/**
	 * Built once in onCreate and shared by every row's image request.
	 */
	public DisplayImageOptions displayOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carlist);
		setTitle("商品车");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.homeup);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.ic_stub);
		builder.showImageForEmptyUri(R.drawable.ic_empty);
		builder.showImageOnFail(R.drawable.ic_error);
		// Memory and disk caching both follow the same application flag.
		builder.cacheInMemory(MyApplication.instance.memoryCacheEnabled).cacheOnDisk(MyApplication.instance.memoryCacheEnabled);
		builder.displayer(new RoundedBitmapDisplayer(20));
		displayOptions = builder.build();

		listView = (ListView) findViewById(R.id.car_list);
		adapter = new CarAdapter();
		listView.setAdapter(adapter);

		brandButton = (Button) findViewById(R.id.car_ppBtn);
		priceButton = (Button) findViewById(R.id.car_jgBtn);
		ageButton = (Button) findViewById(R.id.car_clBtn);
		// On recreation the saved filters and page replace the defaults, so the first query
		// repeats the last one.
		if (savedInstanceState != null) {
			brand = savedInstanceState.getString("pp");
			series = savedInstanceState.getString("cx");
			price = savedInstanceState.getString("jg");
			age = savedInstanceState.getString("cl");
			pageIndex = savedInstanceState.getInt("pageIndex", 1);
		}
		// CarTask action 1 makes handleResult replace the whole list. Arguments go in the order
		// brand, series, price, age, page.
		CarTask carTask = new CarTask(this, 1);
		carTask.execute(brand, series, price, age, String.valueOf(pageIndex));
	}

	/**
	 * All three buttons open the same FilterActivity and differ only in title and intent action.
	 * FilterActivity picks its fragment from that action. Request code 200 is what
	 * onActivityResult checks.
	 */
	public void clickHandler(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.car_ppBtn:
			intent = new Intent(this, FilterActivity.class);
			intent.putExtra("title", "选择品牌");
			intent.setAction("pp");
			startActivityForResult(intent, 200);

			break;
		case R.id.car_jgBtn:
			intent = new Intent(this, FilterActivity.class);
			intent.putExtra("title", "选择价格");
			intent.setAction("jg");
			startActivityForResult(intent, 200);

			break;
		case R.id.car_clBtn:
			intent = new Intent(this, FilterActivity.class);
			intent.putExtra("title", "选择车龄");
			intent.setAction("cl");
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled picks and other request codes are ignored, so the filters and list stay as
		// they were.
		if (requestCode == 200 && resultCode == RESULT_OK) {
			String action = intent.getStringExtra("action");
			// A brand-only pick clears the series, so an old series never pairs with a new brand.
			if ("pp".equals(action)) {
				String pp = intent.getStringExtra("pp");
				brand = pp;
				series = "";
				brandButton.setText("不限品牌");
			} else if ("cx".equals(action)) {
				String pp = intent.getStringExtra("pp");
				brand = pp;
				String cx = intent.getStringExtra("select");
				series = cx;

				// When the series choice is "不限", the button falls back to the brand. For example,
				// brand X with "不限" shows X, and brand X with series Y shows Y.
				brandButton.setText("不限".equals(series) ? pp : series);
			} else if ("jg".equals(action)) {
				String sel = intent.getStringExtra("select");
				price = sel;
				String text = "不限".equals(price) ? "不限价格" : sel;
				priceButton.setText(text);
			} else if ("cl".equals(action)) {
				String sel = intent.getStringExtra("select");
				age = sel;
				String text = "不限".equals(age) ? "不限车龄" : sel;
				ageButton.setText(text);
			}
			// Every branch, including an unrecognised action, ends in a fresh page-1 query, and
			// its action 1 result replaces the whole list.
			pageIndex = 1;
			CarTask carTask = new CarTask(this, 1);
			carTask.execute(brand, series, price, age, String.valueOf(pageIndex));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.carlist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		// The orientation and refresh cases fall through to super after acting, so the method
		// returns whatever super returns.
		case R.id.action_orientation:
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case R.id.action_refresh:
			pageIndex = 1;
			CarTask carTask = new CarTask(this, 1);
			carTask.execute(brand, series, price, age, String.valueOf(pageIndex));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match the ones read back in onCreate.
		outState.putString("pp", brand);
		outState.putString("cx", series);
		outState.putString("jg", price);
		outState.putString("cl", age);
		outState.putInt("pageIndex", pageIndex);
	}

	@Override
	public void handleResult(Integer result, int action, Object... data) {
		// The first item's "more" flag stands for the whole page. An empty page always ends
		// paging.
		List<CarInfo> items = (List<CarInfo>) data[0];
		if (items.isEmpty()) {
			adapter.hasMore = false;
		} else {
			CarInfo carInfo = items.get(0);
			adapter.hasMore = carInfo.more;
		}

		// Action 1 swaps in the new list and shows a toast when it is empty. Action 3 appends a
		// further page to the list already shown. Other actions change only hasMore.
		if (action == 1) {
			if (items.isEmpty()) {
				Toast.makeText(this, "抱歉,当前条件下没有找到符合的车源信息。", Toast.LENGTH_LONG).show();
			}
			adapter.items = items;
			adapter.notifyDataSetChanged();
		} else if (action == 3) {
			adapter.items.addAll(items);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Lists every car plus one trailing footer row that loads more pages. The footer uses view
	 * type 1 and car rows use type 0.
	 */
	public class CarAdapter extends BaseAdapter {
		public CarListActivity activity = CarListActivity.this;
		public List<CarInfo> items;

		public boolean hasMore;

		// Blocks a second "more" request until this one's result resets hasMore.
		public void onLoadingMore() {
			hasMore = false;
		}

		public int getCount() {
			if (items == null) {
				return 0;
			}
			// One extra row is counted for the footer. For example, 10 cars give 11 rows, and
			// position 10 is the footer. An empty list gives 0 rows, so no footer is drawn.
			return items.size() > 0 ? items.size() + 1 : 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The footer is the row whose position equals the item count.
			if (position == items.size()) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			// With two types the list recycles footer and car views separately, so a convertView
			// always has the layout its position expects.
			return 2;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == items.size()) {
				if (convertView == null) {
					// The click listener is attached only when the footer is first inflated.
					// Recycled footers keep it.
					convertView = getLayoutInflater().inflate(R.layout.item_carlistmore, parent, false);
					View.OnClickListener listener = new QueryClickListener(this);
					convertView.setOnClickListener(listener);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.car_zps);
				textView.setText(hasMore ? "点击显示更多" : "没有更多了");
				// On the first page with nothing more to load, the footer is hidden, because a
				// single short page needs no "none left" line.
				if (pageIndex == 1 && !hasMore) {
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}

			} else {
				ViewHolder holder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_carlist, parent, false);
					holder = new ViewHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.carlist_title);
					holder.picView = (ImageView) convertView.findViewById(R.id.carlist_pic);
					holder.subtitleView = (TextView) convertView.findViewById(R.id.carlist_subtitle);
					holder.priceView = (TextView) convertView.findViewById(R.id.carlist_jg);
					convertView.setTag(holder);
				} else {
					// Recycled car rows carry their ViewHolder in the tag, so the child views are
					// not looked up again.
					holder = (ViewHolder) convertView.getTag();
				}

				CarInfo carItem = items.get(position);

				holder.carId = carItem.id;
				holder.titleView.setText(carItem.title);
				// The price is wrapped in HTML for a larger coloured number, followed by the unit
				// text outside the styled part.
				holder.priceView.setText(Html.fromHtml(new StringBuilder("<big><font color=\"#FA626F\">")
						.append(carItem.price).append("</font></big>").append("万元").toString()));
				holder.subtitleView.setText(carItem.subtitle);
				// A new click listener is made on every bind, and it is handed the adapter, whose
				// holder tags carry the car id.
				convertView.setOnClickListener(new CarClickListener(this));
				ImageLoader.getInstance().displayImage(carItem.imageUrl, holder.picView, displayOptions, imageListener);

			}
			return convertView;
		}

		/**
		 * One listener instance serves every row of this adapter.
		 */
		public SimpleImageLoadingListener imageListener = new FadeInImageListener();

		public class ViewHolder {
			public String carId;
			public TextView titleView;
			public ImageView picView;
			public TextView subtitleView;
			public TextView priceView;
		}
	}

	// Fades an image in the first time its URL is displayed.
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener instance and survives this
		 * activity. A URL therefore fades only on its first display in the process. Lookups scan
		 * the list in order.
		 */
		public static final List<String> animatedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			// A failed load gives no bitmap, so nothing is animated or recorded.
			if (bitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !animatedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					animatedUrls.add(imageUri);
				}
			}
		}
	}

}
