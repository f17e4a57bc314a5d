/*
 * Robolectric tests for the car detail screen and the photo grid and pager it opens, run with the
 * TestSupport server rule and TestSupport.device() before each test. The helpers hold what the
 * tests share: open starts CarActivity with the car id as intent action and waits for its dialog
 * to close, table flattens a TableLayout to text, pager and page start CarPagerActivity and find
 * the page on screen, and touch builds one- or two-pointer events. The tests assert shown texts
 * and tables, tab switching, the intents for SMS, dialing and photos, image loading and failure
 * toasts, pinch zoom, recreation and closing.
 */
package com.dordara.app.car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dordara.app.web.R;
import com.dordara.app.web.TestSupport;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A car's detail screen, its contact buttons, and its photos in the grid and the pager. */
@RunWith(RobolectricTestRunner.class)
public class CarDetailTest {
    /**
     * As an ExternalResource, the rule's before and after steps wrap every test.
     */
    @Rule
    public final ExternalResource server = TestSupport.server();

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
    }

    /** Opens the detail screen as a list row does (the car id is the intent's action) and waits for CarTask 2. */
    static CarActivity open(String id) {
        // A null id gives an intent without an action, the case the failure test uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarActivity.class).setAction(id);
        CarActivity activity = Robolectric.buildActivity(CarActivity.class, intent).setup().get();
        // Polls until the most recently created dialog is no longer showing, so assertions run
        // after the screen has closed it, on success or on failure.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** A table's rows, cells joined by "|", rows by ";". */
    static String table(CarActivity activity, int id) {
        TableLayout table = activity.findViewById(id);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Children that are not TableRows are skipped; a row with cells a, b, c yields
            // "a|b|c;".
            if (table.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) table.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    out.append(j > 0 ? "|" : "").append(((TextView) row.getChildAt(j)).getText());
                }
                out.append(';');
            }
        }
        return out.toString();
    }

    static ActivityController<CarPagerActivity> pager(Intent intent) {
        ActivityController<CarPagerActivity> controller = Robolectric.buildActivity(CarPagerActivity.class, intent).setup();
        // Runs work posted to the main looper during setup before the test inspects the pager.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static View page(CarPagerActivity activity) {
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            View child = activity.viewPager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll offset:
            // with 480-pixel pages and item 1 shown, scrollX is 480.
            if (child.getLeft() == activity.viewPager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void detailShowsTitleContactAndFourTabs() {
        CarActivity activity = open("C0001");
        // Non-breaking spaces are turned into plain spaces so the title compares with ordinary
        // string literals.
        String title = activity.titleView.getText().toString().replace('\u00a0', ' ');
        // Only the start and the end of the title are checked; the lines between them are not
        // asserted.
        assertTrue(title, title.startsWith("大众 速腾 2019款 280TSI 舒适型\n 编号：C0001\n 厂商指导新车价：15.49万元\n 售价：9.80万元"));
        assertTrue(title, title.endsWith("上牌时间：2019-05-20\n 发布日期：2024-03-01\n 修改日期：2024-03-10"));
        assertEquals("(3张照片)", activity.zpsView.getText().toString());
        assertEquals("13800000001(王经理)\n上海示例二手车经营有限公司", activity.phoneView.getText().toString());

        assertEquals("车牌号|沪A·1****|颜色|黑色;表显里程|3.2|排量|1.4T;年检到期|2025-05|保险到期|2025-04;看车地点|上海二手车交易市场;",
                table(activity, R.id.TableLayout1));
        assertEquals("厂商|一汽-大众|级别|紧凑型车;发动机|1.4T L4|变速箱|7挡双离合;车身结构|4门5座三厢车;", table(activity, R.id.TableLayout2));
        assertEquals("天窗|√;导航|⊙;倒车雷达|√;真皮座椅|无;", table(activity, R.id.TableLayout3));
        assertEquals("2022-08-12 出险|前保险杠刮擦，维修1200元;2023-11-02 出险|右后视镜更换，维修860元;", table(activity, R.id.TableLayout01));

        // tabs[i] and pages[i] belong together; after clicking tab t exactly page t must be
        // visible, and only tab t may carry the btn3_1 background while the others carry btn3.
        int[] tabs = {R.id.car_info_btn, R.id.car_ly_btn, R.id.car_pz_btn, R.id.car_bx_btn};
        View[] pages = {activity.infoScroll, activity.lyScroll, activity.pzScroll, activity.bxScroll};
        for (int t = 0; t < tabs.length; t++) {
            activity.findViewById(tabs[t]).performClick();
            for (int p = 0; p < pages.length; p++) {
                assertEquals(t == p ? View.VISIBLE : View.GONE, pages[p].getVisibility());
                assertEquals(t == p ? R.drawable.btn3_1 : R.drawable.btn3,
                        shadowOf(activity.findViewById(tabs[p]).getBackground()).getCreatedFromResId());
            }
        }

        // The action bar's home item finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsAndDialButtonsStartTheirIntents() {
        CarActivity activity = open("C0001");
        activity.findViewById(R.id.car_msg).performClick();
        // getNextStartedActivity hands out started intents in order, so this is the SMS intent and
        // the next call returns the dial intent.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000001", sms.getDataString());
        assertEquals("您好，我在优驰网上看到您发的编号为C0001【大众 速腾 2019款 280TSI 舒适型】 售价【9.80万元】很感兴趣，我想了解一下车的情况。",
                sms.getStringExtra("sms_body"));

        activity.findViewById(R.id.car_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    public void photoOpensThePagerForOneAndTheGridForSeveral() {
        CarActivity several = open("C0001");
        // C0001 has three photos and opens the grid with all photo ids and the car name; C0004 has
        // one and goes straight to the pager at position 0.
        several.findViewById(R.id.car_iv).performClick();
        Intent grid = shadowOf(several).getNextStartedActivity();
        assertEquals(CarGridActivity.class.getName(), grid.getComponent().getClassName());
        assertArrayEquals(new String[]{"C0001_1", "C0001_2", "C0001_3"}, grid.getStringArrayExtra("zphs"));
        assertEquals("大众 速腾 2019款 280TSI 舒适型", grid.getStringExtra("mc"));

        CarActivity one = open("C0004");
        one.findViewById(R.id.car_iv).performClick();
        Intent pager = shadowOf(one).getNextStartedActivity();
        assertEquals(CarPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertArrayEquals(new String[]{"C0004_1"}, pager.getStringArrayExtra("zphs"));
        assertEquals(0, pager.getIntExtra("position", -1));
    }

    @Test
    public void missingOrUnknownIdShowsTheFailureToast() {
        // A null id and an unknown id both end in the failure toast; the reset in between makes
        // the second assertion see only C9999's toast.
        CarActivity none = open(null);
        assertEquals("获取信息失败，请重试!", ShadowToast.getTextOfLatestToast());
        assertEquals("", none.titleView.getText().toString());
        ShadowToast.reset();
        open("C9999");
        assertEquals("获取信息失败，请重试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridOpensThePagerAtTheClickedPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarGridActivity.class)
                .putExtra("zphs", new String[]{"C0002_1", "C0002_2", "C0002_3", "C0002_4"}).putExtra("mc", "本田 雅阁");
        CarGridActivity grid = Robolectric.buildActivity(CarGridActivity.class, intent).setup().get();
        GridView view = grid.findViewById(R.id.gridview);
        // Idling lets the grid create its four thumbnail views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, view.getChildCount());
        ImageView thumb = (ImageView) view.getChildAt(2);
        // Waits until the image loader no longer tracks a uri for the thumbnail, that is, until
        // its display has finished.
        TestSupport.waitUntil(() -> ImageLoader.getInstance().getLoadingUriForView(thumb) == null);
        assertEquals(300, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        // Clicking position 2 passes that position on as the pager's start, along with all four
        // ids and the name.
        view.performItemClick(view.getChildAt(2), 2, 2);
        Intent pager = shadowOf(grid).getNextStartedActivity();
        assertEquals(CarPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getIntExtra("position", -1));
        assertEquals(4, pager.getStringArrayExtra("zphs").length);
        assertEquals("本田 雅阁", pager.getStringExtra("mc"));
    }

    @Test
    public void pagerShowsPositionLoadsPhotosZoomsAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarPagerActivity.class)
                .putExtra("zphs", new String[]{"C0002_1", "C0002_2", "C0002_3"}).putExtra("position", 1).putExtra("mc", "本田 雅阁");
        ActivityController<CarPagerActivity> controller = pager(intent);
        CarPagerActivity activity = controller.get();
        // Start position 1 shows as "2/3" because the indicator prints position + 1 over the
        // number of photo ids.
        assertEquals("2/3", activity.pageIndicator.getText().toString());
        assertEquals("本田 雅阁", ((TextView) activity.findViewById(R.id.pager_bottom)).getText().toString());
        View page = page(activity);
        ImageView image = page.findViewById(R.id.image);
        View spinner = page.findViewById(R.id.loading);
        // The photo counts as loaded once a drawable is set and the spinner is gone; its width
        // must equal the activity's imageWidth, and no toast may appear.
        TestSupport.waitUntil(() -> image.getDrawable() != null && spinner.getVisibility() == View.GONE);
        assertEquals(activity.imageWidth, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Selecting item 2 runs the page listener, which sets "3/3".
        activity.viewPager.setCurrentItem(2);
        assertEquals("3/3", activity.pageIndicator.getText().toString());

        // two fingers moving apart scale the photo
        Matrix before = new Matrix(image.getImageMatrix());
        // The pointers start at (100,100) and (150,150), about 70.7 apart, and move to (50,50) and
        // (200,200), about 212.1 apart: a factor of 3, which the x scale must show within 0.01.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 100, 100, 100));
        // ACTION_POINTER_DOWN is combined with pointer index 1 shifted by
        // ACTION_POINTER_INDEX_SHIFT, marking the second finger as the one going down.
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 150));
        image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 50, 50, 200, 200));
        float[] was = new float[9], now = new float[9];
        before.getValues(was);
        image.getImageMatrix().getValues(now);
        assertEquals(was[Matrix.MSCALE_X] * 3, now[Matrix.MSCALE_X], 0.01);

        // a recreated pager keeps the shown photo
        activity = controller.recreate().get();
        // recreate builds a new activity instance, which must come back on the third photo with a
        // matching indicator.
        assertEquals("3/3", activity.pageIndicator.getText().toString());
        assertEquals(2, activity.viewPager.getCurrentItem());

        // The back view finishes the pager.
        activity.findViewById(R.id.car_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagerToastsWhenAPhotoFailsToLoad() {
        // The only photo id here fails to load; the pager still counts it as "1/1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarPagerActivity.class)
                .putExtra("zphs", new String[]{"C0009_9"}).putExtra("mc", "");
        CarPagerActivity activity = pager(intent).get();
        assertEquals("1/1", activity.pageIndicator.getText().toString());
        View spinner = page(activity).findViewById(R.id.loading);
        // Waits for any toast; by then the spinner must be hidden as well.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Input/Output error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    static MotionEvent touch(long t, int action, float x0, float y0, float x1, float y1) {
        // Any action other than ACTION_DOWN, the move included, carries both pointers with ids 0
        // and 1; the first gets (x0, y0), the second (x1, y1).
        boolean two = action != MotionEvent.ACTION_DOWN;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[two ? 2 : 1];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[props.length];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
        }
        // Down time and event time are both t; the remaining arguments set meta and button state
        // 0, x and y precision 1, and device, edge flags, source and flags 0.
        return MotionEvent.obtain(t, t, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
