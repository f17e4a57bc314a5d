/*
 * Drives SellCarActivity and its helper screens under Robolectric with the merchant logged in:
 * vehicle lookups by number, by plate type, tail and VIN tail, or by scanned code; contact and
 * model pickers; photos through the camera and gallery cells; and saving. Static helpers build the
 * form from an intent, type a number and press query, pick dialog items, write JPEGs and read
 * their size back, and replay camera, gallery and crop results through the activity's shadow, so
 * each test reads as one user session. Every action that reaches the server is followed by
 * TestSupport.taskDone() before anything is asserted. The Gallery provider reads a static image
 * list that galleryPhotos fills before registering it.
 */
package com.dordara.app.kw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dordara.app.barcode.BarcodeActivity;
import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;
import com.dordara.app.web.TestSupport;
import com.dordara.app.web.WebContentActivity;

import app.data.AppDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sell-car form against the stand-in: lookups, pickers, photos, save. Vehicle 1001 is 沪A12345 (model code FV7147). */
@RunWith(RobolectricTestRunner.class)
public class SellCarTest {
    /**
     * Wraps every test, so each lookup, list load and save in a test is answered through this
     * rule.
     */
    @Rule
    public final ExternalResource server = TestSupport.server();

    /**
     * Runs before each test, so every form starts with the merchant account logged in and
     * TestSupport.sdCard() already called.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        TestSupport.sdCard();
    }

    /**
     * Builds the activity through its full lifecycle from an intent carrying the form's action and
     * the type extra; tests pass "1" or "3", and the contact list and contact page URL follow that
     * type (type=3 shows up in the URL).
     */
    static SellCarActivity form(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellCarActivity.class)
                .setAction("场内商户卖车").putExtra("type", type);
        return Robolectric.buildActivity(SellCarActivity.class, intent).setup().get();
    }

    /**
     * Server answers such as not found, a missing contact or the saved vehicle number arrive as
     * alerts, so tests read them through the latest alert's message.
     */
    static String alertText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks the number query button after typing, then waits with TestSupport.taskDone(), so
     * callers can read formData and the description right after.
     */
    static void query(SellCarActivity form, String number) {
        form.plateNumber.setText(number);
        form.findViewById(R.id.cxBtn).performClick();
        TestSupport.taskDone();
    }

    /**
     * The index is zero-based in the latest alert's list; callers open the dialog and let its list
     * load before picking.
     */
    static void pickInDialog(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    /**
     * Writes a single-colour JPEG at quality 90 into the cache dir under the given name, replacing
     * any earlier file of that name; only the width and height matter to the tests.
     */
    static File jpeg(String name, int w, int h, int color) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * Decodes only the bounds, so no pixels are loaded, and returns {width, height}; for a 1600 x
     * 1200 camera photo the form's stored copy gives {800, 600}.
     */
    static int[] size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    /**
     * Idles the main looper first so the grid has laid out its children before getChildAt; the
     * cell at pictures.size(), just after the last photo, is the one that adds photos.
     */
    static void clickCell(SellCarActivity form, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        form.pictureGrid.performItemClick(form.pictureGrid.getChildAt(position), position, 0);
    }

    /** Takes one photo with the camera cell: the camera writes a w x h JPEG where the form asked it to. */
    static void cameraPhoto(SellCarActivity form, int w, int h) throws IOException {
        clickCell(form, form.pictures.size());
        // The form must have started the image capture intent with request code 203, and its
        // picUri says where the photo is to be written.
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(203, camera.requestCode);
        // Moving the generated JPEG to picUri's path does the camera's part before the OK result
        // is delivered with no data intent.
        jpeg("cam.jpg", w, h, Color.RED).renameTo(new File(form.picUri.getPath()));
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSupport.taskDone();
    }

    /** Ticks 新车, so the photo cell opens the gallery, and chooses all these photos there. */
    static void galleryPhotos(SellCarActivity form, File... photos) {
        // The list is static, so it is cleared first to drop files left from an earlier call or
        // test.
        Gallery.images.clear();
        Gallery.images.addAll(Arrays.asList(photos));
        // Registering under the MediaStore authority makes the picker's image query answer with
        // exactly these files and their sizes.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        form.findViewById(R.id.xcCb).performClick();
        clickCell(form, form.pictures.size());
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(205, gallery.requestCode);
        // Built from the intent the form sent, so the picker sees the same extras; its grid has to
        // list exactly the given files.
        ChoicePicActivity choice = Robolectric.buildActivity(ChoicePicActivity.class, gallery.intent).setup().get();
        assertEquals(photos.length, choice.gridView.getAdapter().getCount());
        // Clicking each cell selects it, and the confirm label counts them, for three photos
        // 已选择(3)张.
        for (int i = 0; i < photos.length; i++) {
            choice.gridView.getAdapter().getView(i, null, choice.gridView).performClick();
        }
        assertEquals("已选择(" + photos.length + ")张", choice.confirmButton.getText().toString());
        choice.findViewById(R.id.chooseSellCar2Btn).performClick();
        // Hands the picker's result code and intent back to the form as Android would on return,
        // then waits for the form to process the photos.
        shadowOf(form).receiveResult(gallery.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        TestSupport.taskDone();
    }

    /** A form of type 3 filled for vehicle 1001 with contact, model, mileage, price and one camera photo, then saved. */
    static SellCarActivity savedForm() throws IOException {
        SellCarActivity form = form("3");
        query(form, "1001");
        // Opens the contact list, waits for it to load and takes its first entry.
        form.findViewById(R.id.lxrLl).performClick();
        TestSupport.taskDone();
        pickInDialog(0);
        // Item 1 of the model list is the first real model, since item 0 is the manual choice.
        form.findViewById(R.id.ppxhLl).performClick();
        TestSupport.taskDone();
        pickInDialog(1);
        // Contact, model, mileage, price and one photo together pass the server's checks in the
        // save test.
        form.mileageEt.setText("3.2");
        form.priceEt.setText("9.8");
        cameraPhoto(form, 1600, 1200);
        form.findViewById(R.id.finishBtn).performClick();
        TestSupport.taskDone();
        return form;
    }

    /**
     * Each lookup path is tried on one form in turn, and the later steps show a new lookup
     * overwrites formData from the one before.
     */
    @Test
    public void lookupByNumberAndByPlateTypeTailAndVinFillsTheForm() {
        SellCarActivity form = form("1");
        query(form, "1001");
        assertEquals("FV7147", form.formData.getString("xh"));
        assertTrue(form.descriptionText.getText().toString().contains("LFV3A21K8K3012345"));

        // keyboard Done on the number field runs the same lookup
        form.plateNumber.setText("1003");
        form.plateNumber.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.taskDone();
        assertEquals("沪C24680", form.formData.getString("hphm"));

        // plate type 02 (the default) + tail + VIN tail, by keyboard Done on the tail field
        form.plateTail.setText("b67890");
        // The tail is typed in lower case, yet the plate is expected back as 沪B67890 in upper
        // case.
        form.vinEt.setText("8067890");
        form.plateTail.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestSupport.taskDone();
        assertEquals("沪B67890", form.formData.getString("hphm"));
        assertTrue(form.descriptionText.getText().toString().contains("LHGCV1658L8067890"));

        // the button sends the chosen plate type: 沪D13579 is a 01 plate
        form.plateType.setSelection(0);
        form.plateTail.setText("13579");
        form.vinEt.setText("3024680");
        form.findViewById(R.id.cxBtn1).performClick();
        TestSupport.taskDone();
        assertEquals("FV7201", form.formData.getString("xh"));
    }

    /**
     * Shows that each field's length limit counts the replaced span as removed, so replacing text
     * never counts it twice.
     */
    @Test
    public void plateAndNumberFieldsCountAReplacedSpanOnce() {
        SellCarActivity form = form("1");
        form.plateTail.setText("12345");
        // Replacing all five characters with one leaves one, not the five plus one.
        form.plateTail.getText().replace(0, 5, "9");
        assertEquals("9", form.plateTail.getText().toString());
        form.plateTail.setText("12345");
        form.plateTail.getText().replace(3, 5, "67");
        assertEquals("12367", form.plateTail.getText().toString());
        // The tail holds six characters at most: the 8 fits as the sixth, the 9 is dropped.
        form.plateTail.append("8");
        form.plateTail.append("9");
        assertEquals("123678", form.plateTail.getText().toString());

        // The number field holds ten: an eleventh appended is dropped, while swapping its last two
        // for two others is allowed because the length stays ten.
        form.plateNumber.setText("1234567890");
        form.plateNumber.append("1");
        assertEquals("1234567890", form.plateNumber.getText().toString());
        form.plateNumber.getText().replace(8, 10, "12");
        assertEquals("1234567812", form.plateNumber.getText().toString());
    }

    @Test
    public void lookupMistakesAreHarmless() {
        SellCarActivity form = form("1");
        // no number: nothing is sent
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.cxBtn).performClick();
        // The latest dialog is still the same object, so the empty click opened no progress or
        // alert dialog at all.
        assertSame(before, ShadowDialog.getLatestDialog());
        // the model list needs a looked-up vehicle
        form.findViewById(R.id.ppxhLl).performClick();
        assertEquals("请先查询！", ShadowToast.getTextOfLatestToast());
        // an unknown number is told by the server
        query(form, "9999");
        assertEquals("未查询到该车辆，请核对号牌号码和车辆识别代号！", alertText());
        // A failed lookup leaves no model code in formData.
        assertFalse(form.formData.containsKey("xh"));
    }

    @Test
    public void scannedNumberIsLookedUp() {
        // Granted up front; the test handles no permission prompt and expects the scanner to start
        // at once with request code 206.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SellCarActivity form = form("1");
        form.findViewById(R.id.smtmhBtn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(BarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(206, scan.requestCode);

        // The scanner's result carries the scanned number as the intent's action; the form puts it
        // into the number field and looks it up.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent("1002"));
        TestSupport.taskDone();
        assertEquals("1002", form.plateNumber.getText().toString());
        assertEquals("HG7150", form.formData.getString("xh"));
    }

    @Test
    public void contactIsPickedFromTheUsersContactsOfThisType() {
        SellCarActivity form = form("3");
        form.findViewById(R.id.lxrLl).performClick();
        TestSupport.taskDone();
        // Each entry reads as name and phone, and type 3 expects exactly these two contacts in
        // this order.
        assertArrayEquals(new String[]{"赵销售 13900000004", "王经理 13800000001"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        pickInDialog(1);
        assertEquals("王经理 13800000001", form.contactText.getText().toString());
        // Picking index 1 stores that contact's id, 4, in h_lxr rather than its list position.
        assertEquals("4", form.formData.getString("h_lxr"));

        // The manage button opens the contact page in WebContentActivity with the form type in the
        // URL's query.
        form.findViewById(R.id.lxrglBtn).performClick();
        Intent page = shadowOf(form).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("C2_lxrgl.jsp?type=3", page.getStringExtra("url"));
    }

    @Test
    public void modelPickerOffersTheCodesModelsManualAndNoFit() {
        SellCarActivity form = form("1");
        query(form, "1001");
        form.findViewById(R.id.ppxhLl).performClick();
        TestSupport.taskDone();
        // The code's models sit between a manual first entry and a no-fit last entry, so index 0
        // and the last index are choices, not models.
        assertArrayEquals(new String[]{"手动选择", "大众 速腾 2019款 280TSI 舒适型", "大众 速腾 2019款 280TSI 豪华型", "没有合适的车型"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        pickInDialog(2);
        assertEquals("大众 速腾 2019款 280TSI 豪华型", form.modelText.getText().toString());
        assertEquals("1.4T 7挡双离合 紧凑型三厢 真皮座椅", form.queryResultText.getText().toString());
        assertEquals(View.VISIBLE, form.queryResultLayout.getVisibility());
        // The description row starts LycxActivity with the chosen model's id as its action: index
        // 2 gave L002.
        form.findViewById(R.id.cxsmLl).performClick();
        Intent lycx = shadowOf(form).getNextStartedActivity();
        assertEquals(LycxActivity.class.getName(), lycx.getComponent().getClassName());
        assertEquals("L002", lycx.getAction());

        // no fit: the option groups show, each acting as a radio group
        form.findViewById(R.id.ppxhLl).performClick();
        TestSupport.taskDone();
        pickInDialog(3);
        assertEquals(View.VISIBLE, form.step1View.getVisibility());
        assertEquals(View.GONE, form.queryResultLayout.getVisibility());
        // After no fit formData holds no model id, so a save carries none.
        assertFalse(form.formData.containsKey("h_ppxh"));
        // Ticking bsq_3 after bsq_1 unticks bsq_1: only one box in a group stays ticked.
        form.findViewById(R.id.bsq_1).performClick();
        form.findViewById(R.id.bsq_3).performClick();
        assertFalse(((CheckBox) form.findViewById(R.id.bsq_1)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.bsq_3)).isChecked());

        // manual choice opens the brand picker
        form.findViewById(R.id.ppxhLl).performClick();
        TestSupport.taskDone();
        pickInDialog(0);
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SellCarSelectPpActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The form hands 201 results to its onActivityResult, which the next test calls directly.
        assertEquals(201, picker.requestCode);
    }

    /**
     * Clicks a fresh view from the adapter, so the row need not be on screen; with duplicate items
     * the last match is the one clicked.
     */
    static void clickRow(ListView list, Object item) {
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    @Test
    public void brandSeriesAndModelPickerFillsTheForm() {
        SellCarActivity form = form("1");
        // The picker runs on its own here, and its result is handed to the form by calling
        // onActivityResult.
        SellCarSelectPpActivity picker = Robolectric.buildActivity(SellCarSelectPpActivity.class).setup().get();
        clickRow(picker.brandListView, "本田");
        assertEquals(View.VISIBLE, picker.seriesListView.getVisibility());
        // Series rows are keyed as brand#maker#series strings.
        clickRow(picker.seriesListView, "本田#广汽本田#雅阁");
        // The model list loads after the series click, hence the wait before it is checked.
        TestSupport.taskDone();
        assertEquals(View.VISIBLE, picker.modelListView.getVisibility());
        assertEquals(1, picker.modelListView.getAdapter().getCount());
        clickRow(picker.modelListView, picker.modelListView.getAdapter().getItem(0));
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // One 201 result fills the model name, the model id L003 in h_ppxh and the spec line.
        form.onActivityResult(201, Activity.RESULT_OK, chosen);
        assertEquals("本田 雅阁 2020款 260TURBO 精英版", form.modelText.getText().toString());
        assertEquals("L003", form.formData.getString("h_ppxh"));
        assertEquals("1.5T CVT 中型三厢", form.queryResultText.getText().toString());

        // the first row: no fitting model
        SellCarSelectPpActivity noFit = Robolectric.buildActivity(SellCarSelectPpActivity.class).setup().get();
        // No fit is a row in the brand list itself, and its result opens the option groups on the
        // form.
        clickRow(noFit.brandListView, "没有合适的车型");
        form.onActivityResult(201, Activity.RESULT_OK, shadowOf(noFit).getResultIntent());
        assertEquals("没有合适的车型", form.modelText.getText().toString());
        assertEquals(View.VISIBLE, form.step1View.getVisibility());
    }

    @Test
    public void modelDescriptionShowsTwoTabs() {
        // The model id comes in as the intent's action, here L001.
        LycxActivity lycx = Robolectric.buildActivity(LycxActivity.class, new Intent("L001")).setup().get();
        // The tables fill in the background, so the test waits for the first child before
        // counting.
        TestSupport.waitUntil(() -> lycx.tableLy.getChildCount() > 0);
        // three <ly> rows, each with a line under it
        assertEquals(6, lycx.tableLy.getChildCount());
        assertEquals("一汽-大众", ((TextView) ((ViewGroup) lycx.tableLy.getChildAt(0)).getChildAt(1)).getText().toString());
        // pz TC有#DH选配#DC有#ZP无
        assertEquals(8, lycx.tablePz.getChildCount());
        assertEquals("⊙", ((TextView) ((ViewGroup) lycx.tablePz.getChildAt(2)).getChildAt(1)).getText().toString());
        assertEquals("无", ((TextView) ((ViewGroup) lycx.tablePz.getChildAt(6)).getChildAt(1)).getText().toString());

        // The two tab buttons show one scroll view and hide the other.
        lycx.findViewById(R.id.kw_car_pz_btn).performClick();
        assertEquals(View.VISIBLE, lycx.scrollPz.getVisibility());
        assertEquals(View.GONE, lycx.scrollLy.getVisibility());
        lycx.findViewById(R.id.kw_car_ly_btn).performClick();
        assertEquals(View.VISIBLE, lycx.scrollLy.getVisibility());
        assertEquals(View.GONE, lycx.scrollPz.getVisibility());
    }

    /** MediaStore's images as the gallery reads them: path, width, height. */
    public static class Gallery extends ContentProvider {
        /**
         * Filled by galleryPhotos and read by query; it is static because the provider instance is
         * created by Robolectric, not by the test.
         */
        static final List<File> images = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, but rows are always path, width, height,
            // so the gallery must ask for these three columns in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : images) {
                // Sizes come from the file bounds, the same way the tests check the form's output.
                int[] size = size(f.getPath());
                cursor.addRow(new Object[]{f.getPath(), size[0], size[1]});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; only query serves data, the other
            // methods return null or zero.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photosFromCameraAndGalleryAreFittedCroppedOrRefused() throws Exception {
        SellCarActivity form = form("1");
        // A 1600 x 1200 camera photo is scaled to 800 x 600.
        cameraPhoto(form, 1600, 1200);
        assertEquals(1, form.pictures.size());
        assertArrayEquals(new int[]{800, 600}, size(form.pictures.get(0).getPath()));

        // the gallery: a landscape, a portrait (cropped) and a too small photo
        galleryPhotos(form, jpeg("wide.jpg", 1024, 768, Color.BLUE), jpeg("tall.jpg", 900, 1200, Color.GREEN),
                jpeg("small.jpg", 640, 480, Color.GRAY));
        assertFalse(form.certifiedCheck.isChecked());
        // Two photos so far: the camera one and the landscape, which needs no crop; the portrait
        // waits on the crop screen and the small one is refused.
        assertEquals(2, form.pictures.size());

        // the portrait goes through the crop screen first
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(204, crop.requestCode);
        CutPicActivity cut = Robolectric.buildActivity(CutPicActivity.class, crop.intent).setup().get();
        // The crop screen gets the portrait's own size, 900 x 1200.
        assertEquals(900, cut.targetWidth);
        assertEquals(1200, cut.targetHeight);
        // Window focus is given by hand before finishing, as the screen would get on being shown.
        cut.onWindowFocusChanged(true);
        cut.findViewById(R.id.cutFinishBtn).performClick();
        // The crop result's action holds the top offset as a fraction, so it must lie in [0, 1).
        float top = Float.parseFloat(shadowOf(cut).getResultIntent().getAction());
        assertTrue(top >= 0 && top < 1);
        shadowOf(form).receiveResult(crop.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        TestSupport.taskDone();
        assertEquals(3, form.pictures.size());
        // The cropped portrait is stored third at 800 x 600, landscape like the others.
        assertArrayEquals(new int[]{800, 600}, size(form.pictures.get(2).getPath()));
        // the small one is refused
        assertEquals("照片分辨率过小不符合要求！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledCropSkipsOnlyThatGalleryPhoto() throws Exception {
        SellCarActivity form = form("1");
        galleryPhotos(form, jpeg("tall.jpg", 900, 1200, Color.GREEN), jpeg("wide.jpg", 1024, 768, Color.BLUE));
        ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(204, crop.requestCode);
        // Cancelling the crop drops only the portrait; the landscape after it is still added at
        // 800 x 600.
        shadowOf(form).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        TestSupport.taskDone();
        assertEquals(1, form.pictures.size());
        assertArrayEquals(new int[]{800, 600}, size(form.pictures.get(0).getPath()));
    }

    @Test
    public void photoViewerRotatesCancelsAndDeletes() throws Exception {
        SellCarActivity form = form("1");
        cameraPhoto(form, 1600, 1200);
        // Clicking a photo's own cell, not the add cell, opens the viewer with request code 202.
        clickCell(form, 0);
        ShadowActivity.IntentForResult show = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(202, show.requestCode);
        ShowPicActivity viewer = Robolectric.buildActivity(ShowPicActivity.class, show.intent).setup().get();
        TextView info = viewer.findViewById(R.id.picinfo_tv);
        // The info line starts with the stored size, 800*600, once the viewer has loaded it.
        TestSupport.waitUntil(() -> info.getText().toString().startsWith("800*600"));
        float[] before = new float[9];
        viewer.iv_picsource.getImageMatrix().getValues(before);
        // Rotating changes the image matrix, compared here value by value.
        viewer.findViewById(R.id.showpic_btn3).performClick();
        float[] after = new float[9];
        viewer.iv_picsource.getImageMatrix().getValues(after);
        assertFalse(java.util.Arrays.equals(before, after));
        // This button finishes the viewer with RESULT_CANCELED, so the form keeps the photo.
        viewer.findViewById(R.id.showpic_btn1).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());

        // A second viewer from the same intent deletes instead, and passing its result back
        // empties the form's photo list.
        ShowPicActivity delete = Robolectric.buildActivity(ShowPicActivity.class, show.intent).setup().get();
        delete.findViewById(R.id.showpic_btn2).performClick();
        shadowOf(form).receiveResult(show.intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertEquals(0, form.pictures.size());
    }

    @Test
    public void saveStoresThePhotoRowsShowsTheInfoAndResets() throws Exception {
        SellCarActivity form = form("3");
        query(form, "1001");
        // the server checks the form: no contact yet
        form.findViewById(R.id.finishBtn).performClick();
        TestSupport.taskDone();
        assertEquals("请选择联系人！", alertText());

        // savedForm builds its own new form; the first form is not reused.
        SellCarActivity saved = savedForm();
        String info = alertText();
        assertTrue(info, info.startsWith("登记成功，车辆编号：K"));
        // The vehicle number runs from the K to the next full-width comma in the success message.
        String bh = info.substring(info.indexOf('K'), info.indexOf('，', info.indexOf('K')));
        // Each saved photo becomes one zszp row under that number; one camera photo gives one row,
        // whose file must still exist.
        List<Map<String, String>> rows = AppDatabaseHelper.getInstance(MyApplication.instance)
                .queryList("select path,lx,bz,sl from zszp where bh=?", new String[]{bh});
        assertEquals(1, rows.size());
        assertEquals("1", rows.get(0).get("lx"));
        assertEquals("0", rows.get(0).get("bz"));
        assertEquals("1", rows.get(0).get("sl"));
        assertTrue(new File(rows.get(0).get("path")).isFile());
        // the form is empty again
        assertEquals(0, saved.pictures.size());
        // After saving, the contact field shows 未定义 again and the description only its label.
        assertEquals("未定义", saved.contactText.getText().toString());
        assertEquals("", saved.plateNumber.getText().toString());
        assertEquals("", saved.priceEt.getText().toString());
        assertEquals("车况说明：", saved.descriptionText.getText().toString());
    }
}
