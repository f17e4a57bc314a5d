/*
 * Starts the app the way the launcher would, by resolving the package's launch intent, and checks
 * the first screen. That means the MyApplication instance, the action bar, the login content, the
 * hidden side menu, and the privacy dialog on first open. start builds the activity and idles it,
 * launch casts it to MainActivity, and describe walks the visible view tree to print a one-line
 * summary. The privacy dialog needs onWindowFocusChanged(true) followed by a main-looper idle, so
 * both tests make those calls in that order.
 */
package com.dordara.app.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app starts from its manifest: Application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the launcher activity that the manifest names, as the host does. */
    static MainActivity launch() throws Exception {
        return (MainActivity) start().get();
    }

    /**
     * The class is looked up by name from the manifest's launcher entry, and asSubclass throws
     * ClassCastException if it is not an Activity. setup() takes the activity through create,
     * start, resume and visible.
     */
    static ActivityController<? extends Activity> start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs the work the activity posted to the main looper during setup, so the checks see a
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Walks the tree depth-first and appends the non-empty text of each visible TextView in
     * brackets; buttons count too, since they are TextViews. A view that is not VISIBLE skips its
     * whole subtree, so text under a hidden parent never appears.
     */
    static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startsLoggedOutOnTheLoginPage() throws Exception {
        MainActivity activity = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(activity.findViewById(R.id.content_frame).findViewById(R.id.login_content));
        assertNotNull(activity.findViewById(R.id.menu_frame).findViewById(R.id.menu_list));
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        // The summary is only printed, never asserted.
        StringBuilder screen = new StringBuilder("first screen: action bar [" + activity.getTitle() + "], content:");
        describe(activity.findViewById(R.id.content_frame), screen);
        screen.append(", side menu hidden behind it");
        // On a first open the privacy dialog comes up once the window has focus.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(privacy.isShowing());
        screen.append(", privacy dialog [").append(privacy.getButton(AlertDialog.BUTTON_POSITIVE).getText())
                .append("] [").append(privacy.getButton(AlertDialog.BUTTON_NEGATIVE).getText()).append(']');
        System.out.println(screen);
    }

    @Test
    public void privacyDialogOnFirstOpenAndAgree() throws Exception {
        MainActivity activity = launch();
        // firstOpen must be true in a fresh Robolectric app, or the dialog would not come up.
        assertTrue(MyApplication.instance.firstOpen);
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // Agreeing clears the in-memory flag and stores false under "firstOpen" plus versionName,
        // so the choice is kept per app version. The default of true in getBoolean makes a missing
        // key fail the assertion.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(MyApplication.instance.firstOpen);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("firstOpen" + MyApplication.instance.versionName, true));
    }
}
