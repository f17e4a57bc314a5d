/*
 * Calls the JsInterface registered as "Android" on a WebContentActivity, the way a page's script
 * would. Each act is checked through the javascript: URL it loads last or through the values it
 * stores. Most acts follow the same path: dispatch, a screen started for a result, receiveResult
 * with a reply the test makes up, and then the callback. Image acts use JPEGs built by jpeg and
 * measured by size, and images come back as base64 without line wraps. setUp fixes the device and
 * loads C2_mcdj.jsp, so each test works on one page, webView and bridge.
 */
package com.dordara.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import app.data.JsInterface;

import com.dordara.app.kw.ChoicePicActivity;
import com.dordara.app.kw.CutPicActivity;
import com.dordara.app.kw.SellCarSelectPpActivity;
import com.dordara.app.kw.ShowPicActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Web pages call the "Android" bridge; each JsBridge act reaches its JS callback with values from the input. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    @Rule
    public final ExternalResource server = TestSupport.server();

    /**
     * Robolectric's legacy canvas draws only ARGB bitmaps, so the region crop is decoded as ARGB here.
     * Bytes that are no image are refused, as the platform's decoder does (Robolectric's opens them at 0*0).
     */
    @Implements(BitmapRegionDecoder.class)
    public static class ArgbRegionDecoder extends ShadowBitmapRegionDecoder {
        @Implementation
        protected static BitmapRegionDecoder newInstance(byte[] data, int offset, int length, boolean shareable) throws IOException {
            // Delegates to Robolectric's decoder, then rejects a zero width, so bytes that are not
            // an image fail with IOException.
            BitmapRegionDecoder decoder = ShadowBitmapRegionDecoder.newInstance(data, offset, length, shareable);
            if (decoder.getWidth() == 0) {
                throw new IOException("not an image");
            }
            return decoder;
        }

        @Implementation
        @Override
        protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
            // Replaces whatever config the caller asked for, so that later drawing on the crop
            // works on the legacy canvas.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return super.decodeRegion(rect, options);
        }
    }

    private WebContentActivity page;
    private WebView webView;
    private JsInterface bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        Intent intent = new Intent().putExtra("title", "卖车登记").putExtra("url", "C2_mcdj.jsp");
        page = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        webView = page.webView;
        bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    static byte[] jpeg(int w, int h) {
        // Fills a w*h bitmap with one colour and compresses it at quality 90, so the JPEG header
        // gives back the same w and h.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static String base64(byte[] bytes) {
        // NO_WRAP keeps the text free of newlines, so it fits in one dispatch argument.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    static File write(File file, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Waits for the page's JS function to be called, and returns its arguments. */
    private String[] callback(String function) {
        // Polls until the last URL starts with javascript:function(. It then cuts everything up to
        // (' and the trailing '), and splits the rest on ','. For javascript:f('1','800','') this
        // gives {"1", "800", ""}, because the -1 limit keeps trailing empty arguments, which the
        // ppxh test relies on.
        TestSupport.waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:" + function + "("));
        String js = shadowOf(webView).getLastLoadedUrl();
        js = js.substring(js.indexOf("('") + 2, js.length() - 2);
        return js.split("','", -1);
    }

    /** Size of the base64 JPEG, as "w*h". */
    static String size(String b) {
        // inJustDecodeBounds reads only the header, so outWidth and outHeight are filled without
        // decoding any pixels.
        byte[] bytes = Base64.decode(b, Base64.NO_WRAP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return options.outWidth + "*" + options.outHeight;
    }

    /** The screen the act started, checked and returned. */
    private IntentForResult started(int requestCode) {
        // Idles first because the acts post their startActivityForResult to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Runs the started screen until its user action finishes it, then hands its result to the page. */
    private void returnFrom(IntentForResult started, Class<? extends Activity> type, int button) {
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        // The screen's own result code and intent are passed through unchanged.
        shadowOf(page).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void doczHandsTheBackendReplyToThePage() throws Exception {
        // The JSON is URL-encoded so its quotes and braces survive the parsing of the query
        // string.
        bridge.dispatch("docz", "id=7&act=kw&cz=cxppxh&data=" + URLEncoder.encode("{\"xh\":\"HG7150\"}", "UTF-8"));
        assertEquals("7", callback("callback_docz")[0]);
        assertTrue(bridge.getValue("ret"), bridge.getValue("ret").contains("本田 雅阁 2020款 260TURBO 精英版"));
    }

    @Test
    public void takePhotoFitsTheCameraPhotoOrRejectsASmallOne() throws Exception {
        TestSupport.sdCard();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The act asks for 800*600. The 1600*1000 capture is scaled by min(800/1600, 600/1000) =
        // 0.5, which gives 800*500.
        bridge.dispatch("takePhoto", "id=1&w=800&h=600&d=1&s=1");
        IntentForResult camera = started(203);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs here, so the test writes the capture itself, under the storage path
        // and with the file name from EXTRA_OUTPUT.
        File photo = write(new File(MyApplication.instance.findStoragePath(), output.getLastPathSegment()), jpeg(1600, 1000));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String[] args = callback("callback_takePhoto");
        assertEquals("1", args[0]);
        assertEquals("800", args[1]);
        assertEquals("500", args[2]);
        assertEquals("800*500", size(args[3]));
        // Argument 4 must be 14 characters long; its content is not checked.
        assertEquals(14, args[4].length());
        // The full-size camera file is removed once the callback has its photo.
        assertFalse(photo.exists());

        bridge.dispatch("takePhoto", "id=2&w=800&h=600");
        camera = started(203);
        output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 640*480 capture is smaller than 800*600 on both sides, so the act shows a toast asking
        // for a higher resolution.
        write(new File(MyApplication.instance.findStoragePath(), output.getLastPathSegment()), jpeg(640, 480));
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> "请把相机的照片分辨率适当调大！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void compressPhotoFitsAPortraitPhoto() throws Exception {
        File photo = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), jpeg(1000, 2000));
        // The photo is a 1000*2000 portrait. The result of 400*800 matches a box turned to
        // 600*800: min(600/1000, 800/2000) = 0.4. Fitting the unturned box would give 300*600
        // instead.
        bridge.dispatch("compressPhoto", "id=2&uri=" + photo.getPath() + "&w=800&h=600");
        String[] args = callback("callback_compressPhoto");
        assertEquals("2", args[0]);
        assertEquals("400", args[1]);
        assertEquals("800", args[2]);
        assertEquals("400*800", size(args[3]));
    }

    @Test
    public void putMessageMeasuresThePhoto() throws Exception {
        byte[] photo = jpeg(320, 240);
        bridge.dispatch("putMessage", "id=3&b=" + base64(photo));
        // Waits until size is set, then checks w, h and size. size must equal the byte length of
        // the JPEG sent.
        TestSupport.waitUntil(() -> !bridge.getValue("size").isEmpty());
        assertEquals("320", bridge.getValue("w"));
        assertEquals("240", bridge.getValue("h"));
        assertEquals(String.valueOf(photo.length), bridge.getValue("size"));
    }

    @Test
    public void cutPhotoCropsFourToThree() throws Exception {
        // Cropping the 1600 square to 4:3 gives 1600*1200, and halving that fits the 800*600 box.
        // The result intent's action carries "0.25".
        bridge.dispatch("cutPhoto", "id=4&w=1600&h=1600&b=" + base64(jpeg(1600, 1600)));
        IntentForResult cut = started(204);
        assertEquals(CutPicActivity.class.getName(), cut.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(cut.intent, Activity.RESULT_OK, new Intent("0.25"));
        String[] args = callback("callback_cutPhoto");
        assertEquals("4", args[0]);
        assertEquals("800", args[1]);
        assertEquals("600", args[2]);
        assertEquals("800*600", size(args[3]));
    }

    @Test
    public void showPhotoReturnsTheFirstPhotoChoice() throws Exception {
        bridge.dispatch("showPhoto", "id=5&b=" + base64(jpeg(320, 240)));
        IntentForResult show = started(202);
        // showpic_btn4 finishes the viewer with the result that the page's callback receives as
        // "first".
        returnFrom(show, ShowPicActivity.class, R.id.showpic_btn4);
        String[] args = callback("callback_showPhoto");
        assertEquals("5", args[0]);
        assertEquals("first", args[1]);
    }

    @Test
    public void ppxhReturnsTheChosenModel() throws Exception {
        bridge.dispatch("ppxh", "id=6");
        IntentForResult pick = started(201);
        assertEquals(SellCarSelectPpActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The chosen model comes back as the action of the result intent.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent("本田 雅阁 2020款"));
        assertEquals("本田 雅阁 2020款", callback("callback_ppxh")[0]);

        bridge.dispatch("ppxh", "id=6");
        pick = started(201);
        // Choosing the "no suitable model" entry gives an empty argument.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent("没有合适的车型"));
        assertEquals("", callback("callback_ppxh")[0]);
    }

    /** The permission request the act made, and nothing else started. */
    private IntentForResult askedForReadStorage() {
        shadowOf(Looper.getMainLooper()).idle();
        // The permission request appears as a started activity whose extra lists the permissions
        // asked for. The null check below makes sure the picker was not started as well.
        IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        return ask;
    }

    @Test
    public void chosePhotoAsksForStorageFirst() throws Exception {
        bridge.dispatch("chosePhoto", "id=8&max=3");
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        assertNull(shadowOf(page).getNextStartedActivityForResult());

        // denied: the dialog tells the user where to allow it
        shadowOf(page).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        // The denial dialog is the latest dialog, and its message must contain the not-authorised
        // text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("未授权"));
        assertFalse(MyApplication.instance.readStorageGranted);

        // granted: the flag is set and the next call opens the picker
        bridge.dispatch("chosePhoto", "id=8&max=3");
        ask = askedForReadStorage();
        // The permission is granted before the result arrives, so the check the act makes on that
        // result finds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(page).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        assertTrue(MyApplication.instance.readStorageGranted);
        bridge.dispatch("chosePhoto", "id=8&max=3");
        IntentForResult choose = started(205);
        assertEquals(ChoicePicActivity.class.getName(), choose.intent.getComponent().getClassName());
        // ChoicePicActivity reports through sharedParams, as num and ret, and not through the
        // intent, so the test sets those values directly.
        MyApplication.instance.sharedParams.putParam("num", "1");
        MyApplication.instance.sharedParams.putParam("ret", "/sdcard/a.jpg");
        shadowOf(page).receiveResult(choose.intent, Activity.RESULT_OK, new Intent());
        String[] args = callback("callback_chosePhoto");
        assertEquals("8", args[0]);
        assertEquals("1", args[1]);
        assertEquals("/sdcard/a.jpg", args[2]);
    }

    /** The page asks for a document photo; the capture screen returns with this JPEG and task 129 runs on it. */
    private IntentForResult tradPhoto(String ags, byte[] photo) {
        bridge.dispatch("tradPhoto", ags);
        IntentForResult trad = started(209);
        // the shutter leaves the camera's JPEG in the shared params (CameraScreensTest)
        MyApplication.instance.sharedParams.data = photo;
        shadowOf(page).receiveResult(trad.intent, Activity.RESULT_OK, null);
        // taskDone lets the processing task finish before the callers read its callback or its
        // toast.
        TestSupport.taskDone();
        return trad;
    }

    @Test
    @Config(shadows = ArgbRegionDecoder.class)
    public void tradPhotoCropsTheViewfinderFrame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IntentForResult trad = tradPhoto("id=9&m=xsz", jpeg(1200, 900));
        assertEquals(TradActivity.class.getName(), trad.intent.getComponent().getClassName());
        String[] args = callback("callback_tradPhoto");
        assertEquals("9", args[0]);
        // frame 800*643 of 1200*900, fitted into 800*600
        assertEquals("746", args[1]);
        // 600/643 ≈ 0.933, and 800 × 0.933 ≈ 746, so the frame fits the box by its height at
        // 746*600.
        assertEquals("600", args[2]);
        assertEquals("746*600", size(args[3]));
        assertEquals(14, args[4].length());

        // a portrait photo gets the frame turned with it: 643*800 of 900*1200, fitted into 600*800
        tradPhoto("id=10&m=xsz", jpeg(900, 1200));
        args = callback("callback_tradPhoto");
        assertEquals("10", args[0]);
        assertEquals("600*746", size(args[3]));

        // bytes that are no photo end the task with its message
        tradPhoto("id=11&m=xsz", "no photo".getBytes("UTF-8"));
        // The no-photo bytes end with this toast, so no new callback is loaded.
        assertEquals("图片压缩保存出错！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageMessagesRunOnTheContentScreen() {
        // Each of these bridge calls has its effect on the UI thread, so every check waits until
        // that effect shows.
        bridge.showProgress();
        TestSupport.waitUntil(() -> page.progressDialog.isShowing());
        bridge.hideProgress();
        TestSupport.waitUntil(() -> !page.progressDialog.isShowing());
        bridge.setTitle("车源详情");
        bridge.callJs("show(1)");
        TestSupport.waitUntil(() -> "车源详情".contentEquals(page.getTitle()));
        assertEquals("javascript:show(1)", shadowOf(webView).getLastLoadedUrl());
        bridge.reload();
        // reload must load the page URL again with a query string appended.
        TestSupport.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith(page.url + "?"));
        bridge.timeout();
        // timeout swaps in the bundled error page.
        TestSupport.waitUntil(() -> "file:///android_asset/error.html".equals(shadowOf(webView).getLastLoadedUrl()));

        bridge.log("查询", "沪A12345 O'Neil");
        // The note contains a single quote, and the czjl row has to be found by that exact text
        // through a bound parameter.
        TestSupport.waitUntil(() -> app.data.AppDatabaseHelper.getInstance(page).querySingle(
                "select lx from czjl where bz=?", new String[]{"沪A12345 O'Neil"}) != null);

        bridge.openPage("联系人管理", "C2_lxrgl.jsp");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(page).getNextStartedActivity();
        // From a content screen, openPage starts a new activity that carries the page URL as its
        // extra.
        assertEquals("C2_lxrgl.jsp", opened.getStringExtra("url"));

        bridge.alert("保存成功");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("保存成功", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void mainPageUpdatesShowsPagesAndRunsReturnedJs() throws Exception {
        MainActivity main = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        // Shows a page in the main screen's web view to get that view's bridge.
        main.presenter.dispatch(app.data.MainActivityHelper.Action.SHOWWEB, "车源查询", main.getString(R.string.url_jsp) + "C1_cycx.jsp");
        shadowOf(Looper.getMainLooper()).idle();
        JsInterface mainBridge = (JsInterface) shadowOf((WebView) main.findViewById(R.id.web_webview)).getJavascriptInterface("Android");

        // an app older than the server's version: the update act offers the new one
        MyApplication.instance.versionName = "0.9";
        // 0.9 is older than the server's version, so the update dialog must offer v1.0.
        mainBridge.dispatch("update", "");
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("发现新版本 v1.0"));
        ShadowDialog.getLatestDialog().dismiss();

        mainBridge.showPage("我的车源", "C1_wdcy.jsp");
        TestSupport.waitUntil(() -> (main.getString(R.string.url_jsp) + "C1_wdcy.jsp").equals(
                shadowOf((WebView) main.findViewById(R.id.web_webview)).getLastLoadedUrl()));

        // a page opened in its own screen hands JS back to the main page when it closes
        mainBridge.openPage("联系人管理", "C2_lxrgl.jsp");
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The main screen starts openPage screens with request code 207. returnJs finishes the
        // content screen with the JS in its result, and the main screen then loads it as a
        // javascript: URL.
        assertEquals(207, opened.requestCode);
        WebContentActivity content = Robolectric.buildActivity(WebContentActivity.class, opened.intent).setup().get();
        ((JsInterface) shadowOf(content.webView).getJavascriptInterface("Android")).returnJs("refresh('lxr')");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
        assertEquals("javascript:refresh('lxr')", shadowOf((WebView) main.findViewById(R.id.web_webview)).getLastLoadedUrl());
    }
}
