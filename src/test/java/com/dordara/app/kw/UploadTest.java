/*
 * Drives UploadService and UploadTask under Robolectric and checks how rows of the zszp table
 * change: pending with bz 0, uploaded with bz 1, deleted, or left pending. setUp logs the merchant
 * in, prepares the SD card and empties zszp. The first test runs end to end, from a saved sell
 * form through the service timer to the photo viewer. The second test cancels the timer and calls
 * UploadTask.run directly, so each pass happens exactly when the test asks. The controller field
 * holds the built service so that tearDown can destroy it.
 */
package com.dordara.app.kw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;
import com.dordara.app.web.TestSupport;

import app.data.AppDatabaseHelper;
import app.kw.ui.UploadService;
import app.kw.ui.UploadTask;
import app.web.helper.QueryParams;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The background upload of the saved photos (zszp rows) to the stand-in, as UploadService's timer runs it. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * JUnit runs this TestSupport rule around every test, and the uploads and the showpic request
     * below go out while it is active.
     */
    @Rule
    public final ExternalResource server = TestSupport.server();

    /**
     * Only the tests that build the service set this field, so it stays null otherwise, and
     * tearDown checks for that.
     */
    ServiceController<UploadService> controller;
    AppDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        TestSupport.sdCard();
        db = AppDatabaseHelper.getInstance(MyApplication.instance);
        // the helper is a singleton that outlives a test: start with no photo rows
        db.execStatements("delete from zszp");
    }

    @After
    public void tearDown() {
        // If the service were not destroyed, the created service would stay alive into the next
        // test. The null check covers a test that fails before it builds the service.
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Reads the ticker text of notification id 1 from the shadow NotificationManager, the
     * notification through which the service reports its progress. The assertions compare only the
     * latest text.
     */
    static String ticker() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1).tickerText.toString();
    }

    /**
     * Inserts a pending row with bz 0 and returns the rowid from SQLiteDatabase.insert, which is
     * -1 if the insert fails. pssj ends with the last digit of lx, so lx 10 appends 0 and lx 5
     * appends 5.
     */
    long row(String bh, String path, int lx) {
        ContentValues v = new ContentValues();
        v.put("bh", bh);
        v.put("path", path);
        v.put("ph", "20240301120000");
        v.put("lx", lx);
        v.put("bz", 0);
        v.put("pssj", "2024030112000" + lx % 10);
        v.put("sl", 1);
        return db.getWritableDatabase().insert("zszp", null, v);
    }

    /**
     * Returns the row's bz text, or "deleted" when the query finds no row, so a removed row can be
     * asserted just like a status.
     */
    String bz(long id) {
        List<Map<String, String>> rows = db.queryList("select bz from zszp where _id=?", new String[]{String.valueOf(id)});
        return rows.isEmpty() ? "deleted" : rows.get(0).get("bz");
    }

    @Test
    public void savedPhotosAreUploadedByTheServiceAndShowThroughShowpic() throws Exception {
        SellCarTest.savedForm();
        String info = SellCarTest.alertText();
        // The alert text names the car number, running from its first 'K' up to the next
        // full-width comma. That number is the bh of the photo rows the form stored.
        String bh = info.substring(info.indexOf('K'), info.indexOf('，', info.indexOf('K')));
        String path = db.querySingle("select path from zszp where bh=?", new String[]{bh}).get("path");

        // the form started the service (Robolectric only records that), so create it as the system would
        assertEquals(UploadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // create() runs onCreate, which must take the wake lock and post the start ticker before
        // the timer does anything.
        controller = Robolectric.buildService(UploadService.class).create();
        assertTrue(controller.get().wakeLock.isHeld());
        assertTrue(ticker().startsWith("照片上传服务启动"));
        // the timer's first run comes after 5 s
        TestSupport.waitUntil(() -> ticker().startsWith("所有照片都已上传完毕！"));
        // After a successful upload, the row is marked 1 and the local photo file is removed.
        assertEquals("1", db.querySingle("select bz from zszp where bh=?", new String[]{bh}).get("bz"));
        assertFalse(new File(path).exists());

        // the photo viewer, as a page opens it, shows the stored photo (the red camera shot) from the server
        String url = RuntimeEnvironment.getApplication().getString(R.string.url_servlet) + "?act=car&cz=showpic&id=" + bh + "&w=800&h=600";
        // ShowPicActivity reads its uri from the shared params, so these must be set before the
        // activity is built. The URL asks showpic for this bh at 800*600.
        MyApplication.instance.sharedParams = new QueryParams("uri=" + URLEncoder.encode(url, "UTF-8"));
        ShowPicActivity viewer = Robolectric.buildActivity(ShowPicActivity.class).setup().get();
        TextView picInfo = viewer.findViewById(R.id.picinfo_tv);
        TestSupport.waitUntil(() -> picInfo.getText().toString().startsWith("800*600"));
        // The centre pixel of the 800*600 image, at (400, 300), must be strongly red, like the red
        // camera shot the form saved.
        int pixel = ((BitmapDrawable) viewer.iv_picsource.getDrawable()).getBitmap().getPixel(400, 300);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void serverRepliesMissingFilesAndLostLoginAreHandledPerRow() throws Exception {
        controller = Robolectric.buildService(UploadService.class).create();
        // With the timer cancelled, only the explicit task.run() calls below process rows.
        controller.get().timer.cancel();
        UploadTask task = new UploadTask(controller.get(), db);
        // The file has a photo name, but its content is plain text and not a JPEG.
        File notJpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sell_20240301120001.jpg");
        try (FileOutputStream out = new FileOutputStream(notJpeg)) {
            out.write("not a photo".getBytes("UTF-8"));
        }
        File good = SellCarTest.jpeg("sell_20240301120002.jpg", 800, 600, Color.BLUE);
        // This row is one of the two whose reply leaves them pending. Its car number X0009 is not
        // used anywhere else in the class.
        long unknownCar = row("X0009", SellCarTest.jpeg("sell_20240301120003.jpg", 800, 600, Color.BLUE).getPath(), 1);
        long broken = row("C0003", notJpeg.getPath(), 5);
        // This row is uploaded in the first run, so its bz becomes 1 and its file is removed.
        long identity = row("C0003", good.getPath(), 10); // types 10/11 go to zszp/sfqr
        // This path is never written, so every run finds the file missing.
        long missing = row("C0003", new File(good.getParentFile(), "sell_20240301120004.jpg").getPath(), 5);

        task.run();
        // info: and alert: leave their rows pending and go on to the next row
        assertEquals("0", bz(unknownCar));
        assertEquals("0", bz(broken));
        assertEquals("1", bz(identity));
        assertFalse(good.exists());
        assertTrue(notJpeg.exists());
        // a file gone more than 10 times loses its row
        for (int i = 0; i < 11; i++) {
            // The assertion runs before each of the 11 runs. The row is still pending after run
            // ten and is gone only after run eleven, which bears out the more-than-10 rule.
            assertEquals("0", bz(missing));
            task.run();
        }
        assertEquals("deleted", bz(missing));
        // The ticker's own text is passed as the assertion message, so a failure shows what the
        // service last reported.
        assertTrue(ticker(), ticker().startsWith("文件已被删除!"));

        // error: (the login is gone) ends the run
        MyApplication.instance.logout();
        task.run();
        assertTrue(ticker(), ticker().startsWith("错误：登录已失效，请重新登录后再上传"));
        // unknownCar is still pending, which shows the run stopped before it uploaded anything.
        assertEquals("0", bz(unknownCar));
    }
}
