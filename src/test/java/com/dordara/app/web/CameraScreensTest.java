/*
 * Exercises the capture screens on Robolectric's camera shadows: TradActivity for document photos,
 * BarcodeActivity started from a page's scan call, and FaceActivity on the front camera. setUp
 * registers a back camera as id 0 and a front camera as id 1, and the JpegCamera shadow makes
 * takePicture hand over a prepared JPEG. surfaceUp fires the fake surface callbacks and then reads
 * the preview's mCamera. The tests then advance the main-looper clock for the timed autofocus and
 * captures, and they feed preview frames by hand.
 */
package com.dordara.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.webkit.WebView;

import app.data.JsInterface;
import app.web.helper.QueryParams;

import com.dordara.app.barcode.BarcodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The camera screens on Robolectric's camera: document capture, code scanning, face check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScreensTest.JpegCamera.class)
public class CameraScreensTest {

    /** Robolectric's camera, whose shutter delivers the JPEG the test made (its own delivers no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The field is static so setUp can fill it before any camera instance exists. Every test
         * in the class shares it.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
            // Only the picture callback is called, synchronously, and it gets this exact array,
            // which the trad test checks by identity.
            picture.onPictureTaken(jpeg, null);
        }
    }

    @Before
    public void setUp() {
        // A 1200*900 JPEG built by JsBridgeTest.jpeg.
        JpegCamera.jpeg = JsBridgeTest.jpeg(1200, 900);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The tests compare the opened id with CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1),
        // so the registered ids match those constants.
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The preview's surface comes up, as the window would bring it. */
    static Camera surfaceUp(CameraPreview preview) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Each registered callback gets surfaceCreated first, and then surfaceChanged reports
            // a 1280*720 surface.
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 1280, 720);
        // This is null when no camera was opened, as in the test for a phone without a front
        // camera.
        return preview.mCamera;
    }

    @Test
    public void tradShowsTheGuideLightsFocusesAndTakesThePhoto() {
        // The mode sfzF has to select the dw_sfzf guide bitmap. The same params go both into
        // sharedParams and into the ags extra.
        QueryParams ags = new QueryParams("id=9&m=sfzF");
        MyApplication.instance.sharedParams = ags;
        TradActivity trad = Robolectric.buildActivity(TradActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradActivity.class).putExtra("ags", ags)).setup().get();
        assertEquals(R.drawable.dw_sfzf, shadowOf(trad.viewfinder.bitmap).getCreatedFromResId());
        Camera camera = surfaceUp(trad.cameraPreview);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());

        // Each click of the light button switches the flash mode on the open camera's parameters
        // between torch and off.
        trad.findViewById(R.id.light_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        trad.findViewById(R.id.light_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // Advancing the clock one second lets the timed autofocus request fire. The success
        // callback then has to play the focus sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(shadowOf(trad.sp).wasResourcePlayed(R.raw.focus));

        trad.findViewById(R.id.take_photo_button).performClick();
        // The shutter must put the very array from JpegCamera into sharedParams.data before the
        // screen finishes with RESULT_OK.
        assertSame(JpegCamera.jpeg, MyApplication.instance.sharedParams.data);
        assertEquals(Activity.RESULT_OK, shadowOf(trad).getResultCode());
        assertTrue(trad.isFinishing());
    }

    @Test
    public void barcodeScanFromAPageReturnsTheCodeToIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class,
                new Intent().putExtra("title", "车源查询").putExtra("url", "C1_cycx.jsp")).setup().get();
        ((JsInterface) shadowOf(page.webView).getJavascriptInterface("Android")).scan();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        // The page has to start the scanner for a result with request code 102.
        assertEquals(102, scan.requestCode);

        BarcodeActivity scanner = Robolectric.buildActivity(BarcodeActivity.class, scan.intent).setup().get();
        Camera camera = surfaceUp(scanner.preview);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame is width*height bytes of luma followed by half as many bytes of
        // chroma, so a 640*480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A flat grey frame holds no code, so the scanner has to keep running.
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(scanner.isFinishing());

        String text = "VIN:LHGCV1658L8067890";
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // Only the luma plane is rewritten: the 300*300 QR sits at offsets (width-300)/2 and
        // (height-300)/2, with dark modules at 20 and the rest at 235. For 640*480 the code spans
        // x from 170 to 469 and y from 90 to 389.
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int qx = x - (size.width - 300) / 2, qy = y - (size.height - 300) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
                frame[y * size.width + x] = (byte) (dark ? 20 : 235);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // The scanner's result intent goes back to the page, and the page has to load the callback
        // with scanBarcode and the decoded text.
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        WebView webView = page.webView;
        assertEquals("javascript:callback('scanBarcode','" + text + "')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void faceChecksEachCaptureAndHintsByResultCode() {
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class).setup().get();
        Camera camera = surfaceUp((CameraPreview) face.findViewById(R.id.camera_preview));
        assertNotNull(camera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());

        // a capture every 5 s; Robolectric's FaceDetector has no native detector, so it finds no face
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Polls until the no-face hint appears as the latest toast.
        TestSupport.waitUntil(() -> "请对准摄像头".equals(ShadowToast.getTextOfLatestToast()));

        // The first argument picks the outcome: 2 and 3 show hints and keep the screen open, while
        // 1 finishes with RESULT_OK. The second argument stays 126 in every call.
        face.handleEvent(2, 126);
        assertEquals("请远一点", ShadowToast.getTextOfLatestToast());
        face.handleEvent(3, 126);
        assertEquals("请近一点", ShadowToast.getTextOfLatestToast());
        assertFalse(face.isFinishing());
        face.handleEvent(1, 126);
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        assertTrue(face.isFinishing());
    }

    @Test
    public void faceScreenOnAPhoneWithoutAFrontCameraStaysOpen() {
        // Only a back camera is registered, so surfaceUp returns null, and the screen has to stay
        // open after the 5 s capture period.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class).setup().get();
        assertNull(surfaceUp((CameraPreview) face.findViewById(R.id.camera_preview)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(face.isFinishing());
    }
}
