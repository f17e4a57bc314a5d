/*
 * Drives MainActivity through the TestSupport and AppStartTest helpers against StubServer, whose
 * per-user maps the tests both read and edit. The static helpers share one pattern: act on the UI,
 * then drain the main looper with idle so posted work has run before an assertion. Work that
 * finishes off the main thread is awaited with TestSupport.waitUntil. Dialogs are always taken as
 * ShadowAlertDialog's latest dialog, and menus are rebuilt on demand. State carries between steps
 * through MyApplication.instance, the default SharedPreferences and StubServer's records, so the
 * order of steps inside each test matters.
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
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.AppDatabaseHelper;
import app.data.JspOptions;

import com.dordara.app.barcode.BarcodeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stubserver.StubServer;

/** Issue 5: the main screen's account, side menu, pages and settings jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * loggedInWithUpdate stops and restarts the server through TestSupport partway through a test,
     * on top of this rule.
     */
    @Rule
    public final ExternalResource server = TestSupport.server();

    /**
     * A second account, used for the SMS-code login. Its rights in StubServer give the two menu
     * groups that smsCodeLoginBuildsSettingsAndMenu asserts.
     */
    static final String USER2 = "13800000002";

    /**
     * Runs every task queued on the main looper, so clicks, handler messages and posted UI changes
     * have taken effect before the caller continues.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view with this id in the current layout and then drains the looper. A layout
     * without the id makes findViewById return null and the call fails.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Only sets the field's text. Nothing is sent until a later click.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Waits for an alert (not a task's progress dialog) to show; returns its message and closes it with OK. */
    static String alert() {
        // dialogMessage waits until a non-progress alert is showing, so the latest dialog cast
        // here is that alert.
        String message = dialogMessage();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The idle after OK lets the button's handler run before the caller goes on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Waits for an alert (not a task's progress dialog) and returns its message, leaving it open. */
    static String dialogMessage() {
        // ProgressDialog extends AlertDialog, so a running task's progress dialog would also count
        // as the latest alert. It is skipped until a real alert replaces it and is showing.
        TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Starts from TestSupport.device() and a fresh launch, and requires the login layout, so
     * callers begin logged out.
     */
    static MainActivity loginPage() throws Exception {
        TestSupport.device();
        MainActivity activity = AppStartTest.launch();
        assertNotNull(activity.findViewById(R.id.login_content));
        return activity;
    }

    /** Opens the screen that a login-page link starts for a result, as the link does. */
    static <T extends Activity> T openFromLoginPage(MainActivity main, int link, int requestCode, Class<T> screen) {
        click(main, link);
        // Each getNext call consumes the entry, so a second call sees the next one started.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    @Test
    public void smsCodeLoginBuildsSettingsAndMenu() throws Exception {
        MainActivity activity = loginPage();
        // yzmBBtn switches to SMS-code mode. The password field goes INVISIBLE, keeping its space,
        // and the code row loginll shows.
        click(activity, R.id.yzmBBtn);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_password).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginll).getVisibility());

        type(activity, R.id.login_username, USER2);
        // The first press asks for a code. The wait ends once StubServer has stored one for USER2.
        click(activity, R.id.yzmBtn);
        TestSupport.waitUntil(() -> StubServer.smsCode(USER2) != null);
        // A second press right after is refused with an alert, which alert() reads and closes.
        click(activity, R.id.yzmBtn);
        assertEquals("若没收到短信请于一分钟后再试！", alert());

        // The code StubServer issued is typed back, so the login succeeds.
        type(activity, R.id.yzm, StubServer.smsCode(USER2));
        click(activity, R.id.login_submit);
        // Login is complete once the settings layout is inflated. The checks then cover the app
        // field, the title, the saved gh preference and the opened side menu.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.setting_content) != null);
        assertEquals(USER2, MyApplication.instance.ghValue);
        assertEquals("设置", activity.getTitle());
        assertEquals(USER2, PreferenceManager.getDefaultSharedPreferences(activity).getString("gh", null));
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        // USER2's rights: 车源:车源查询:C1_cycx&卖车:申请成为商户:C2_sqsh
        ExpandableListView menu = activity.findViewById(R.id.menu_list);
        // Going by the rights string above, with entries group:item:code joined by &, two entries
        // in different groups give two groups. Group 1's first child is then the second entry's
        // item.
        assertEquals(2, menu.getExpandableListAdapter().getGroupCount());
        assertEquals("车源", menu.getExpandableListAdapter().getGroup(0));
        assertEquals("申请成为商户", menu.getExpandableListAdapter().getChild(1, 0));
    }

    @Test
    public void loginFormMistakesGiveTheCodesMessages() throws Exception {
        MainActivity activity = loginPage();
        // With an empty username the phone check fails first, before the password is looked at.
        click(activity, R.id.login_submit);
        assertEquals("请输入正确的手机号！", alert());
        type(activity, R.id.login_username, TestSupport.MERCHANT);
        click(activity, R.id.login_submit);
        assertEquals("请输入密码！", alert());

        // A wrong password reaches the server. The refusal comes back as a toast, not an alert,
        // and the app stays logged out.
        type(activity, R.id.login_password, "000000");
        click(activity, R.id.login_submit);
        TestSupport.waitUntil(() -> "手机号或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MyApplication.instance.isLoggedIn());

        // In SMS mode, submitting without a code gives the missing-code alert. An unregistered
        // number is refused already when a code is requested.
        click(activity, R.id.yzmBBtn);
        click(activity, R.id.login_submit);
        assertEquals("请输入短信验证码！", alert());
        type(activity, R.id.login_username, "13800000099");
        click(activity, R.id.yzmBtn);
        assertEquals("该手机号尚未注册！", alert());
    }

    @Test
    public void logoutFromTheSettingsButton() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        assertEquals("账号登出", ((TextView) activity.findViewById(R.id.setting_loginlogout)).getText());
        // Logout clears the app's login, the saved gh preference and JspOptions' keys, and returns
        // to the login layout with its title.
        click(activity, R.id.setting_loginlogout);
        assertFalse(MyApplication.instance.isLoggedIn());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("gh", null));
        assertNotNull(activity.findViewById(R.id.login_content));
        assertEquals("登录", activity.getTitle());
        assertEquals(0, JspOptions.getInstance().keys.length);

        // Reopened while logged out, settings shows the logged-out labels, setting_zx only toasts,
        // and setting_account leads back to the login page.
        click(activity, R.id.menu_set);
        assertEquals("未登录", ((TextView) activity.findViewById(R.id.setting_user)).getText());
        assertEquals("登录", ((TextView) activity.findViewById(R.id.setting_loginlogout)).getText());
        click(activity, R.id.setting_zx);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.setting_account);
        assertNotNull(activity.findViewById(R.id.login_content));
    }

    @Test
    public void savedLoginThatNoLongerHoldsIsLoggedOutByTheServer() throws Exception {
        TestSupport.device();
        // A login kept from an earlier session whose code the server no longer knows.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit()
                .putString("gh", TestSupport.MERCHANT).putString("pwd", TestSupport.MERCHANT_PWD).putInt("code", 1).commit();
        // Loads the values just written into MyApplication, as a new app start would, before the
        // launch reads them.
        MyApplication.instance.loadPreferences();
        MainActivity activity = AppStartTest.launch();
        // The start-up check against the server ends the saved login off the main thread, so the
        // login page has to be waited for.
        TestSupport.waitUntil(() -> activity.findViewById(R.id.login_content) != null);
        assertFalse(MyApplication.instance.isLoggedIn());
    }

    @Test
    public void resumingAfterALogoutElsewhereShowsTheLoginPage() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        // The logout happens between onPause and onResume, so onResume alone must notice it and
        // show the login page once the looper drains.
        activity.onPause();
        MyApplication.instance.logout();
        activity.onResume();
        idle();
        assertNotNull(activity.findViewById(R.id.login_content));
    }

    /** The side menu's row whose label starts with the text, all groups expanded and laid out. */
    static View menuRow(MainActivity activity, String label) {
        // Collapsed groups contribute no child rows, so every group is expanded first.
        ExpandableListView list = activity.findViewById(R.id.menu_list);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        idle();
        // Laid out tall enough to hold every row, so none is scrolled out of view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Only laid-out rows exist as children. Each row's first child is read as its label, and
        // startsWith lets a label carry a trailing mark such as ●.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CharSequence text = ((TextView) ((ViewGroup) row).getChildAt(0)).getText();
            if (text.toString().startsWith(label)) {
                return row;
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    static void clickRow(MainActivity activity, View row) {
        ExpandableListView list = activity.findViewById(R.id.menu_list);
        // performItemClick needs the flat position and its id. ExpandableListView turns that into
        // the group or child click the menu listens for.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Picks an options-menu item (the action bar's) by its title, as the fragments that show add them. */
    static void menuItem(MainActivity activity, String title) {
        MenuItem item = findMenuItem(activity, title);
        if (item == null) {
            throw new AssertionError("no menu item " + title);
        }
        // Going through onMenuItemSelected with the options-panel feature follows the same path as
        // a tap on the action bar item.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    static MenuItem findMenuItem(MainActivity activity, String title) {
        // A new RoboMenu is filled on each call, so the result reflects what the showing fragments
        // add right now. Null means no such item, which tests use to check that an item is absent.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    static MyWebView webView(MainActivity activity) {
        return activity.findViewById(R.id.web_webview);
    }

    @Test
    public void newPageGetsADotUntilClickedAndOpensInTheWebPage() throws Exception {
        TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        Map<String, String> user = StubServer.user(TestSupport.MERCHANT);
        // Appends a third right to MERCHANT's record in the same group:item:code form, after &.
        user.put("qx", user.get("qx") + "&服务:新车评估:C4_xcpg");
        // The next start's version check brings the new rights; the start after that shows them.
        AppStartTest.launch();
        // The first launch updates permission in the background. Once C4_xcpg is there, the second
        // launch builds the menu from it.
        TestSupport.waitUntil(() -> MyApplication.instance.permission.contains("C4_xcpg"));
        MainActivity activity = AppStartTest.launch();
        View row = menuRow(activity, "新车评估");
        // A right not seen before gets ● after its label. The existing 车源查询 row has none.
        assertEquals("新车评估●", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        assertEquals("车源查询", ((TextView) ((ViewGroup) menuRow(activity, "车源查询")).getChildAt(0)).getText().toString());

        // The click clears the mark and the stored qxcode_C4_xcpg key, closes the menu and loads
        // url_jsp plus the code plus ".jsp", so C4_xcpg gives C4_xcpg.jsp.
        clickRow(activity, row);
        assertEquals("新车评估", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("qxcode_C4_xcpg"));
        assertEquals("新车评估", activity.getTitle());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        String url = activity.getString(R.string.url_jsp) + "C4_xcpg.jsp";
        assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());

        clickRow(activity, menuRow(activity, "车源查询"));
        assertEquals("车源查询", activity.getTitle());
        assertEquals(activity.getString(R.string.url_jsp) + "C1_cycx.jsp", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void webPageRotatesRefreshesAndGoesBack() throws Exception {
        TestSupport.device();
        // start() keeps the controller so the same activity can be rotated later. logIn logs in on
        // that activity.
        ActivityController<? extends Activity> controller = AppStartTest.start();
        MainActivity activity = TestSupport.logIn((MainActivity) controller.get(), TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        // The back item is absent until a web page is showing.
        assertNull(findMenuItem(activity, "后退"));
        clickRow(activity, menuRow(activity, "我的车源"));
        String url = activity.getString(R.string.url_jsp) + "C1_wdcy.jsp";
        menuItem(activity, "旋转");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // assertSame shows the controller still holds the same instance after rotation, so the
        // title and loaded URL carry over unchanged.
        TestSupport.rotate(controller);
        assertSame(activity, controller.get());
        assertEquals("我的车源", activity.getTitle());
        assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
        menuItem(activity, "旋转");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Refresh reloads the same page with a query string appended, so the URL differs from the
        // plain one, and switches the cache mode to LOAD_NO_CACHE.
        menuItem(activity, "刷新");
        String reloaded = shadowOf(webView(activity)).getLastLoadedUrl();
        assertTrue(reloaded, reloaded.startsWith(url + "?") && !reloaded.equals(url));
        assertEquals(WebSettings.LOAD_NO_CACHE, webView(activity).getSettings().getCacheMode());

        // Two history entries give the web view a page to return to, so 后退 calls goBack exactly
        // once.
        shadowOf(webView(activity)).pushEntryToHistory(url);
        shadowOf(webView(activity)).pushEntryToHistory(reloaded);
        menuItem(activity, "后退");
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        // Opening settings replaces the web page, and the back item goes with it.
        click(activity, R.id.menu_set);
        assertNull(findMenuItem(activity, "后退"));
    }

    @Test
    public void settingsLabelsAboutQrCardAndClearCache() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        assertEquals(TestSupport.MERCHANT, ((TextView) activity.findViewById(R.id.setting_user)).getText());
        assertEquals("v1.0", ((TextView) activity.findViewById(R.id.setting_version)).getText());
        assertEquals("全屏滑动", ((TextView) activity.findViewById(R.id.setting_slidetype)).getText());
        // With no cached files the size label is empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.setting_cacheSize)).getText().toString());

        click(activity, R.id.setting_about);
        // The about text must contain both the version and the device id that TestSupport.device()
        // set up.
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关于", shadowOf(about).getTitle());
        String text = ((TextView) about.findViewById(R.id.about_content)).getText().toString();
        assertTrue(text, text.contains("程序版本：v1.0") && text.contains("设备号：860000000000001"));
        about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        click(activity, R.id.setting_download);
        AlertDialog qrCard = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍摄二维码", shadowOf(qrCard).getTitle());
        assertNotNull(((ImageView) qrCard.findViewById(R.id.qrcode_image)).getDrawable());

        // A file under the cache's webviewCache folder must be gone after clearing. Clearing ends
        // in a toast, so the test waits for that toast first.
        File cached = new File(activity.getCacheDir(), "webviewCache/page.html");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "<html></html>".getBytes());
        click(activity, R.id.setting_cache);
        TestSupport.waitUntil(() -> "清理成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
    }

    @Test
    public void slideModeChoiceIsKeptAndAppliedToTheMenu() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        click(activity, R.id.setting_slide);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is checked at first. Picking item 2 sets touch mode 2 and stores slide=2. The
        // getInt default of 1 ensures a missing key would fail the assert.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("禁止滑动", ((TextView) activity.findViewById(R.id.setting_slidetype)).getText());
        assertEquals(2, activity.getSlidingMenu().getTouchModeAbove());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("slide", 1));

        MyApplication.instance.loadPreferences(); // the next start of the app
        MainActivity next = AppStartTest.launch();
        assertEquals(2, next.getSlidingMenu().getTouchModeAbove());
        assertEquals("禁止滑动", ((TextView) next.findViewById(R.id.setting_slidetype)).getText());
        click(next, R.id.setting_slide);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, again.getListView().getCheckedItemPosition());
        // a choice cancelled is not saved by a later OK
        shadowOf(again).clickOnItem(0);
        // Cancel drops the pick of item 0. Reopening the dialog with OK keeps the stored 2, so the
        // touch mode stays 2.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(next, R.id.setting_slide);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, next.getSlidingMenu().getTouchModeAbove());
    }

    @Test
    public void contentPagesOpenForResultAndTheirScriptRunsInTheMainPage() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        // The arrays run in step: item i must start WebContentActivity for result with code 207,
        // the title titles[i] and the URL urls[i].
        int[] items = {R.id.setting_yszc, R.id.setting_yhxy, R.id.setting_zx, R.id.setting_suggest};
        int[] titles = {R.string.yszc_name, R.string.yhxy_name, R.string.zxzh_name, R.string.advice_name};
        int[] urls = {R.string.yszc, R.string.yhxy, R.string.zxzh, R.string.advice};
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < items.length; i++) {
            click(activity, items[i]);
            // After the loop, started holds the last entry, the advice page, whose result is sent
            // below.
            started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(207, started.requestCode);
            assertEquals(WebContentActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(activity.getString(titles[i]), started.intent.getStringExtra("title"));
            assertEquals(activity.getString(urls[i]), started.intent.getStringExtra("url"));
        }

        // Real-name check loads smrz.jsp in the main web view rather than another screen, and the
        // back item comes back with it.
        click(activity, R.id.setting_realname);
        assertEquals("实名验证", activity.getTitle());
        assertEquals(activity.getString(R.string.url_jsp) + "smrz.jsp", shadowOf(webView(activity)).getLastLoadedUrl());
        assertNotNull(findMenuItem(activity, "后退"));

        // The result intent's action carries a script. The activity loads it with a javascript:
        // prefix, so callback('advice','ok') becomes javascript:callback('advice','ok').
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent("callback('advice','ok')"));
        assertEquals("javascript:callback('advice','ok')", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void changePasswordRefusesBadEntriesThenKeepsTheNewOne() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        // The blank pair and the mismatched pair both give the same toast and leave StubServer's
        // password as it was. Cancel closes the dialog each time, so the next click opens a fresh
        // one.
        String[][] bad = {{"", ""}, {"abcdef", "abcdeg"}};
        for (String[] entry : bad) {
            click(activity, R.id.setting_changepwd);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.changepwd_pwd1)).setText(entry[0]);
            ((EditText) dialog.findViewById(R.id.changepwd_pwd2)).setText(entry[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("密码填写错误！", ShadowToast.getTextOfLatestToast());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
        }
        assertEquals(TestSupport.MERCHANT_PWD, StubServer.user(TestSupport.MERCHANT).get("pwd"));

        click(activity, R.id.setting_changepwd);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.changepwd_pwd1)).setText("abcdef");
        ((EditText) dialog.findViewById(R.id.changepwd_pwd2)).setText("abcdef");
        // The matching pair goes to the server in the background. On success the dialog closes,
        // and the new password is kept in StubServer, MyApplication and preferences.
        // MyApplication's loginCode is set to the code in the server's record.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "密码修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("abcdef", StubServer.user(TestSupport.MERCHANT).get("pwd"));
        assertEquals("abcdef", MyApplication.instance.password);
        assertEquals("abcdef", PreferenceManager.getDefaultSharedPreferences(activity).getString("pwd", null));
        assertEquals(StubServer.user(TestSupport.MERCHANT).get("code"), String.valueOf(MyApplication.instance.loginCode));
    }

    @Test
    public void versionCheckSaysLatest() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        // With the server's default version, the check ends in a toast rather than an update
        // dialog.
        click(activity, R.id.setting_checkversion);
        TestSupport.waitUntil(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Restarts the stand-in with a newer latest version and logs in: the silent check offers the update. */
    static MainActivity loggedInWithUpdate() throws Exception {
        // The version property is set only around startServer and cleared in finally, so later
        // server starts run without it.
        TestSupport.stopServer();
        System.setProperty("stubserver.version", "1.1");
        try {
            TestSupport.startServer();
        } finally {
            System.clearProperty("stubserver.version");
        }
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        // The check after login runs in the background, so the test waits for its dialog to be
        // showing.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 v1.1", shadowOf(dialog).getMessage().toString());
        return activity;
    }

    /** The system's package installer, as queryIntentActivities finds it, and the shared storage mounted. */
    static void installer(MainActivity activity) throws Exception {
        // The installer is found only when both the component and a matching filter are
        // registered: ACTION_VIEW, the DEFAULT category, a content or file scheme and the APK MIME
        // type.
        TestSupport.sdCard();
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataScheme("file");
        try {
            filter.addDataType("application/vnd.android.package-archive");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    @Test
    public void updateDownloadsWithProgressAndStartsTheInstaller() throws Exception {
        MainActivity activity = loggedInWithUpdate();
        installer(activity);
        // With installs allowed, OK downloads the file and then starts the installer without any
        // detour.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A recorded install intent marks the end of the download. By then the progress dialog is
        // closed, with progress equal to its max.
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertTrue(progress.getMax() > 0);
        assertEquals(progress.getMax(), progress.getProgress());

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI from the app's FileProvider with read permission
        // granted. Its length equals the progress max, so max counts bytes.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.dordara.app.web.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("appweb_1.1.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(MyApplication.instance.findStoragePath(), "appweb_1.1.apk");
        assertEquals(progress.getMax(), apk.length());
    }

    @Test
    public void updateAsksForUnknownSourcesThenInstallsAndCanBeCancelled() throws Exception {
        MainActivity activity = loggedInWithUpdate();
        installer(activity);
        // With installs not allowed, OK leads to a toast and to the unknown-sources setting,
        // started for result with code 131.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(activity.getString(R.string.string_install_unknow_apk_note), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(131, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Although the result is RESULT_CANCELED, the installer starts once installs are allowed
        // on return.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("appweb_1.1.apk"));

        // Cancel: the server is held (its requests run under its class lock) until 取消 is pressed.
        shadowOf(activity).clearNextStartedActivities();
        File apk = new File(MyApplication.instance.findStoragePath(), "appweb_1.1.apk");
        click(activity, R.id.setting_checkversion);
        TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("发现新版本 v1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ProgressDialog progress;
        // Holding StubServer's class lock stalls the download request, so the progress dialog is
        // still showing when 取消 is pressed. Leaving the block releases the request so the
        // cancelled task can end.
        synchronized (StubServer.class) {
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        // After cancelling, the dialog closes, the APK file is left with length 0, and no
        // installer is started.
        TestSupport.waitUntil(() -> !progress.isShowing() && apk.length() == 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scanLoginPostsToTheScannedUrlOtherTextIsShown() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        // Camera permission is granted first. The scan item then starts BarcodeActivity for result
        // with code 212.
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.CAMERA);
        click(activity, R.id.menu_smdl);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(212, scan.requestCode);
        assertEquals(BarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The QR code a web login page shows, from the stand-in.
        String base = "http://127.0.0.1:" + Uri.parse(activity.getString(R.string.url_servlet)).getPort() + "/app/scan";
        // base + "/new" returns the QR text, itself a URL. Returned as the scan result, it is
        // posted to, and fetching it afterwards answers "ok:" plus the account.
        String qr = get(base + "/new");
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent(qr));
        TestSupport.waitUntil(() -> get(qr).equals("ok:" + TestSupport.MERCHANT));

        // Scanned text that is not such a URL is shown in an alert as it is.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent("车辆编号C0001"));
        assertEquals("车辆编号C0001", alert());
    }

    /**
     * Returns the body as UTF-8 and turns any IO failure into a test failure. Inside waitUntil,
     * each poll makes a new request.
     */
    static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void operationLogRowsShowAndClear() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        Bundle row = new Bundle();
        row.putString("lx", "卖车登记");
        row.putString("bz", "沪A12345 王's车");
        // Message 7 carries a log row in its bundle: lx for the type, bz for the note. The bz
        // value includes an apostrophe.
        Message message = activity.uiHandler.obtainMessage(7);
        message.setData(row);
        activity.uiHandler.sendMessage(message);
        idle();
        // A row dated 40 days back goes straight into czjl so that clearing can be checked.
        AppDatabaseHelper.getInstance(activity).getWritableDatabase().execSQL("insert into czjl(lx,bz,sj)values(?,?,datetime('now','-40 day'))", new Object[]{"车源查询", "旧记录"});

        click(activity, R.id.setting_history);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(R.id.about_content)).getText().toString();
        // Each row prints as two-digit date and time fields, then type and note. The regex
        // requires the new row before the 40-day-old one.
        assertTrue(text, text.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d 卖车登记 沪A12345 王's车\\s+\\d\\d-\\d\\d \\d\\d:\\d\\d 车源查询 旧记录\\s*"));
        // The neutral button keeps the fresh row and drops the old one, as the next listing shows.
        // Closing with the negative button empties the log, so the third listing shows 暂无记录.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("操作记录已清空", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.setting_history);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        text = ((TextView) dialog.findViewById(R.id.about_content)).getText().toString();
        assertTrue(text, text.contains("沪A12345") && !text.contains("旧记录"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        click(activity, R.id.setting_history);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂无记录", ((TextView) dialog.findViewById(R.id.about_content)).getText().toString());
    }

    @Test
    public void backKeyGoesBackInThePageThenOpensTheMenuThenExits() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        clickRow(activity, menuRow(activity, "车源查询"));
        String url = activity.getString(R.string.url_jsp) + "C1_cycx.jsp";
        shadowOf(webView(activity)).pushEntryToHistory(url);
        shadowOf(webView(activity)).pushEntryToHistory(url + "?page=2");
        // Two history entries allow one goBack. The second press, with no history left, opens the
        // menu and toasts. The third press finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
