/*
 * Robolectric tests for CarListActivity and its FilterActivity, each run with the TestSupport
 * server rule and TestSupport.device(). controller builds the list and calls
 * TestSupport.taskDone(), rows lays the list out and renders its visible rows as text, clickFooter
 * clicks the last row, and choose clicks a filter button and feeds a FilterActivity-style result
 * back. The tests cover the first page and its thumbnails, empty results, the brand, series, price
 * and age filters, paging with the footer, rotation keeping state, and the action bar's refresh,
 * orientation and home items.
 */
package com.dordara.app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordara.app.web.R;
import com.dordara.app.web.TestSupport;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The car list (started by the host from the manifest): rows, thumbnails, filters, more, action bar. */
@RunWith(RobolectricTestRunner.class)
public class CarListTest {
    /**
     * The rule's before and after steps wrap every test.
     */
    @Rule
    public final ExternalResource server = TestSupport.server();

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
    }

    static CarListActivity start() {
        return controller().get();
    }

    static ActivityController<CarListActivity> controller() {
        ActivityController<CarListActivity> controller = Robolectric.buildActivity(CarListActivity.class).setup();
        // taskDone is called after setup, and again by the tests after every action that reloads
        // the list, before anything is asserted.
        TestSupport.taskDone();
        return controller;
    }

    /** The visible texts of the list's rows: "title|price|subtitle", and the footer's text if it shows. */
    static String rows(CarListActivity activity) {
        ListView list = activity.listView;
        // Measuring and laying out at exactly 480 x 4000 makes the ListView create child views;
        // the tall height leaves room for every row and the footer.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows that are not visible are skipped, so a hidden footer adds nothing.
            if (row.getVisibility() != View.VISIBLE) {
                continue;
            }
            TextView title = row.findViewById(R.id.carlist_title);
            // A row without a title view is the footer, whose car_zps text is appended, e.g.
            // "点击显示更多;".
            if (title == null) {
                out.append(((TextView) row.findViewById(R.id.car_zps)).getText()).append(';');
            } else {
                out.append(title.getText()).append('|')
                        .append(((TextView) row.findViewById(R.id.carlist_jg)).getText()).append('|')
                        .append(((TextView) row.findViewById(R.id.carlist_subtitle)).getText()).append(';');
            }
        }
        return out.toString();
    }

    /** Clicks the last row shown: the footer. */
    static void clickFooter(CarListActivity activity) {
        // rows(activity) lays the list out first, so the footer exists as the last child.
        rows(activity);
        activity.listView.getChildAt(activity.listView.getChildCount() - 1).performClick();
    }

    /** Clicks the filter's button and hands back the choice as FilterActivity returns it (extras action, pp, select). */
    static void choose(CarListActivity activity, String action, String pp, String select) {
        // "jg" clicks the price button, "cl" the age button, and any other action, "pp" or "cx",
        // the brand button.
        activity.findViewById("jg".equals(action) ? R.id.car_jgBtn : "cl".equals(action) ? R.id.car_clBtn : R.id.car_ppBtn).performClick();
        Intent data = new Intent().putExtra("action", action).putExtra("pp", pp).putExtra("select", select);
        // The result is sent with the intent the click started for result, so the list treats it
        // as the answer to its own request.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        TestSupport.taskDone();
    }

    @Test
    public void listShowsRowsWithThumbnails() {
        CarListActivity activity = start();
        assertEquals("大众 速腾 2019款 280TSI 舒适型|9.80万元|2019-05上牌 | 3.2万公里 | 黑色;"
                + "本田 雅阁 2020款 260TURBO 精英版|14.50万元|2020-11上牌 | 2.0万公里 | 红色;"
                + "本田 思域 2019款 220TURBO 劲动版|8.90万元|2019-08上牌 | 4.1万公里 | 白色;点击显示更多;", rows(activity));
        ImageView pic = activity.listView.getChildAt(0).findViewById(R.id.carlist_pic);
        // The first row's thumbnail is done once the image loader has set a RoundedDrawable.
        TestSupport.waitUntil(() -> pic.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        activity.listView.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarActivity.class.getName(), detail.getComponent().getClassName());
        // The row's car id travels as the detail intent's action.
        assertEquals("C0001", detail.getAction());
    }

    @Test
    public void filterWithNoMatchShowsTheEmptyToast() {
        CarListActivity activity = start();
        // An age choice that matches no car leaves no visible rows, not even the footer, and shows
        // the empty toast.
        choose(activity, "cl", null, "1年以内");
        assertEquals("1年以内", activity.ageButton.getText().toString());
        assertEquals("", rows(activity));
        assertEquals("抱歉,当前条件下没有找到符合的车源信息。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brandFilterWithSideBarAndSeries() {
        CarListActivity activity = start();
        activity.findViewById(R.id.car_ppBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("pp", intent.getAction());
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, intent).setup();
        FilterActivity filter = controller.get();
        assertEquals("选择品牌", filter.getTitle().toString());
        ListView brands = filter.findViewById(R.id.ppListView);
        // Position 1 is the header [A]; clicking it must leave the filter open.
        assertEquals("[A]", brands.getAdapter().getItem(1));
        // a letter header is no brand: clicking it stays on the brand list
        brands.performItemClick(brands.getAdapter().getView(1, null, brands), 1, 0);
        assertFalse(filter.isFinishing());

        // the side bar's letter "D" scrolls the list to the D header and shows the letter
        SideBar sideBar = filter.findViewById(R.id.sideBar);
        // band is the height per letter; y = band * 4 + band / 2 is the middle of the band with
        // index 4, e.g. band 20 gives y 90 inside 80..100, which the assertions expect to be D.
        int band = sideBar.getMeasuredHeight() / sideBar.indexLetters.length;
        long now = SystemClock.uptimeMillis();
        // This obtain overload takes down time, event time, action, x, y and meta state.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, band * 4 + band / 2, 0));
        assertEquals("D", ((TextView) filter.findViewById(R.id.selectedAlphabet)).getText().toString());
        // The touch also moves the brand list's selection onto the [D] header.
        assertEquals("[D]", brands.getAdapter().getItem(brands.getSelectedItemPosition()));

        int honda = 4;
        assertEquals("本田", brands.getAdapter().getItem(honda));
        brands.performItemClick(brands.getAdapter().getView(honda, null, brands), honda, 0);
        // Idling lets the series list fill after the brand click.
        shadowOf(Looper.getMainLooper()).idle();
        ListView series = filter.findViewById(R.id.listListView);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < series.getAdapter().getCount(); i++) {
            names.append(series.getAdapter().getItem(i)).append(',');
        }
        // The series list starts with 不限 and mixes maker entries marked cj with series names;
        // position 4 is 思域.
        assertEquals("不限,cj广汽本田,雅阁,cj东风本田,思域,", names.toString());
        series.performItemClick(series.getAdapter().getView(4, null, series), 4, 0);
        // Choosing a series finishes the filter with RESULT_OK and a result intent that is then
        // handed to the list.
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        TestSupport.taskDone();
        assertEquals("思域", activity.brandButton.getText().toString());
        assertEquals("本田 思域 2019款 220TURBO 劲动版|8.90万元|2019-08上牌 | 4.1万公里 | 白色;", rows(activity));

        // A series of 不限 for brand 本田 labels the button with the brand and leaves its two cars.
        choose(activity, "cx", "本田", "不限");
        assertEquals("本田", activity.brandButton.getText().toString());
        assertEquals(2, activity.adapter.items.size());

        // A brand of 不限 resets the label to 不限品牌 and brings back all three cars.
        choose(activity, "pp", "不限", null);
        assertEquals("不限品牌", activity.brandButton.getText().toString());
        assertEquals(3, activity.adapter.items.size());
    }

    @Test
    public void priceAndAgeFiltersFromTheirLists() {
        CarListActivity activity = start();
        activity.findViewById(R.id.car_jgBtn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("jg", intent.getAction());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        ListView prices = filter.findViewById(R.id.listListView);
        // Five price entries; position 3 is 10-20万.
        assertEquals(5, prices.getAdapter().getCount());
        assertEquals("10-20万", prices.getAdapter().getItem(3));
        prices.performItemClick(prices.getAdapter().getView(3, null, prices), 3, 0);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        TestSupport.taskDone();
        assertEquals("10-20万", activity.priceButton.getText().toString());
        // Only the 14.50万元 car lies in that range.
        assertEquals("本田 雅阁 2020款 260TURBO 精英版|14.50万元|2020-11上牌 | 2.0万公里 | 红色;", rows(activity));

        // Adding the age choice narrows the list to one car; resetting the price to 不限 then shows
        // the 不限价格 label and three cars.
        choose(activity, "cl", null, "5年以上");
        assertEquals("5年以上", activity.ageButton.getText().toString());
        assertEquals(1, activity.adapter.items.size());
        choose(activity, "jg", null, "不限");
        assertEquals("不限价格", activity.priceButton.getText().toString());
        assertEquals(3, activity.adapter.items.size());
    }

    @Test
    public void moreAppendsTheNextPageUntilNoMore() {
        CarListActivity activity = start();
        // after a filter change paging starts over at page 1, so "more" brings page 2
        choose(activity, "jg", null, "不限");
        // The footer click loads page 2, which appends two cars and turns the footer into 没有更多了.
        clickFooter(activity);
        TestSupport.taskDone();
        assertEquals(2, activity.pageIndex);
        assertTrue(rows(activity).endsWith("本田 思域 2019款 220TURBO 劲动版|8.90万元|2019-08上牌 | 4.1万公里 | 白色;"
                + "丰田 卡罗拉 2018款 1.2T CVT GL|6.20万元|2018-09上牌 | 5.1万公里 | 银色;"
                + "奥迪 奥迪A4L 2019款 40TFSI 进取型|22.30万元|2019-12上牌 | 4.8万公里 | 蓝色;没有更多了;"));
        // A click once nothing more is left only idles the looper: the page index stays 2 and the
        // item count stays 5.
        clickFooter(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.pageIndex);
        assertEquals(5, activity.adapter.items.size());
    }

    @Test
    public void rotationKeepsRowsPagingAndFilterLabels() {
        ActivityController<CarListActivity> controller = controller();
        CarListActivity activity = controller.get();
        choose(activity, "cl", null, "5年以上");
        // Paging after a filter, so the state to keep covers rows, page index and filter label.
        clickFooter(activity);
        TestSupport.taskDone();
        String rows = rows(activity);
        assertTrue(rows, rows.endsWith("没有更多了;") && rows.startsWith("大众 速腾"));

        shadowOf(activity).clickMenuItem(R.id.action_orientation);
        // TestSupport.rotate applies the orientation change; assertSame shows the same activity
        // instance lives on, with its rows, page 2 and age label unchanged.
        TestSupport.rotate(controller);
        assertSame(activity, controller.get());
        assertEquals(rows, rows(activity));
        assertEquals(2, activity.pageIndex);
        assertEquals("5年以上", activity.ageButton.getText().toString());
    }

    @Test
    public void actionBarRotatesRefreshesAndCloses() {
        CarListActivity activity = start();
        clickFooter(activity);
        TestSupport.taskDone();
        assertEquals(5, activity.adapter.items.size());

        // Refresh reloads from page 1, dropping the two appended cars.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        TestSupport.taskDone();
        assertEquals(1, activity.pageIndex);
        assertEquals(3, activity.adapter.items.size());

        shadowOf(activity).clickMenuItem(R.id.action_orientation);
        // The orientation item toggles between landscape and portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(activity).clickMenuItem(R.id.action_orientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Home finishes the list.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
