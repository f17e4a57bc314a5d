package com.dordara.app.web;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import app.data.AppDatabaseHelper;
import app.data.JspOptions;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** Shared test steps: the stand-in server on loopback, a device as the app reads it, waiting for tasks. */
public final class TestSupport {
    public static final String MERCHANT = "13800000001";
    public static final String MERCHANT_PWD = "123456";

    private TestSupport() {
    }

    /** Starts the stand-in on the port that the app's url_servlet names, for an app that starts as a fresh process. */
    public static void startServer() throws Exception {
        // Process-wide singletons a fresh app process starts without.
        JspOptions.instance = null;
        AppDatabaseHelper.instance = null;
        StubServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.url_servlet)).getPort());
    }

    public static void stopServer() {
        StubServer.stop();
    }

    /** The stand-in server around each test of a class that holds this as its @Rule. */
    public static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                startServer();
            }

            @Override
            protected void after() {
                stopServer();
            }
        };
    }

    /** First open done (privacy agreed) and a device id, as on a phone that granted the phone permission. */
    public static void device() {
        Context context = RuntimeEnvironment.getApplication();
        MyApplication.instance.markFirstOpenDone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    /** A mounted SD card; the FileProvider forgets the roots it cached for an earlier test's card, as a new process would. */
    public static void sdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Waits until the running task's progress dialog has closed (its result is then shown). */
    public static void taskDone() {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads meanwhile. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** Turns the device to landscape, as the host does after setRequestedOrientation. */
    public static void rotate(ActivityController<?> controller) {
        Configuration current = controller.get().getResources().getConfiguration();
        Configuration config = new Configuration(current);
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        config.screenWidthDp = current.screenHeightDp;
        config.screenHeightDp = current.screenWidthDp;
        controller.configurationChange(config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in from MainActivity's login page, as a user would, and waits for the logged-in state. */
    public static MainActivity loggedIn(String phone, String password) throws Exception {
        device();
        return logIn(AppStartTest.launch(), phone, password);
    }

    static MainActivity logIn(MainActivity activity, String phone, String password) {
        ((TextView) activity.findViewById(R.id.login_username)).setText(phone);
        ((TextView) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_submit).performClick();
        waitUntil(() -> MyApplication.instance.isLoggedIn() && activity.findViewById(R.id.setting_content) != null);
        return activity;
    }
}
