/*
 * Drives the register screen, opened from MainActivity's login page under Robolectric, against a
 * StubServer that the rule starts before each test and stops after it. The first test follows the
 * whole path: request an SMS code, submit it, hand the result back to the login page, then log in
 * with the new account. The second test covers the form's rejections and the two agreement links.
 * The type, click and alert helpers from MainScreenTest do the view work, and TestSupport waits
 * for the background tasks.
 */
package com.dordara.app.web;

import static com.dordara.app.web.MainScreenTest.alert;
import static com.dordara.app.web.MainScreenTest.click;
import static com.dordara.app.web.MainScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Issue 5: registering from the login page through RegisterActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Before each test, startServer also clears JspOptions.instance and
     * AppDatabaseHelper.instance, so the app starts without the state an earlier test left behind.
     */
    @Rule
    public final ExternalResource server = TestSupport.server();

    /**
     * This is not TestSupport.MERCHANT, which the server reports as already registered; the first
     * test registers this number from scratch.
     */
    static final String NEW_PHONE = "13800000009";

    /** Opens the register screen from the login page, as its link does. */
    static RegisterActivity open(MainActivity main) {
        return MainScreenTest.openFromLoginPage(main, R.id.register, 103, RegisterActivity.class);
    }

    @Test
    public void registerReturnsThePhoneToTheLoginPage() throws Exception {
        MainActivity main = MainScreenTest.loginPage();
        RegisterActivity register = open(main);
        type(register, R.id.reg_phone, NEW_PHONE);
        // The first click sends the code request; taskDone waits for its progress dialog to close
        // before the code is read from StubServer.
        click(register, R.id.regYzm);
        TestSupport.taskDone();
        String code = StubServer.smsCode(NEW_PHONE);
        assertNotNull(code);
        // A second request right after the first is refused with the wait-a-minute alert.
        click(register, R.id.regYzm);
        assertEquals("若没收到短信请于一分钟后再试！", alert());

        type(register, R.id.reg_mm, "reg123");
        // Picks a code that cannot match the issued one: for an issued "000000" it types "111111",
        // otherwise "000000".
        type(register, R.id.reg_code, "000000".equals(code) ? "111111" : "000000");
        // regBtn stays disabled until R.id.regYszc is clicked.
        assertFalse(register.findViewById(R.id.regBtn).isEnabled());
        click(register, R.id.regYszc);
        assertTrue(register.findViewById(R.id.regBtn).isEnabled());
        click(register, R.id.regBtn);
        assertEquals("短信验证码错误或已过期！", alert());

        type(register, R.id.reg_code, code);
        click(register, R.id.regBtn);
        // Idles the main looper for up to 15 seconds until the register screen finishes.
        TestSupport.waitUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not pass results between activities, so register's result intent is
        // handed to main here; main then fills login_username with the phone and shows the success
        // toast.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals(NEW_PHONE, ((TextView) main.findViewById(R.id.login_username)).getText().toString());
        assertEquals("注册成功,请登录！", ShadowToast.getTextOfLatestToast());

        type(main, R.id.login_password, "reg123");
        click(main, R.id.login_submit);
        // The login counts as done once MyApplication.instance.ghValue holds the new phone number.
        TestSupport.waitUntil(() -> NEW_PHONE.equals(MyApplication.instance.ghValue));
    }

    @Test
    public void registerFormMistakesAndAgreementPages() throws Exception {
        RegisterActivity register = open(MainScreenTest.loginPage());
        // A seven-digit number is rejected before any request is sent.
        type(register, R.id.reg_phone, "1380000");
        click(register, R.id.regYzm);
        assertEquals("请输入正确的手机号！", alert());

        click(register, R.id.regYszc);
        // Two clicks toggle R.id.regYszc back to where it started, so regBtn stays disabled; the
        // third click enables it.
        click(register, R.id.regYszc);
        assertFalse(register.findViewById(R.id.regBtn).isEnabled());
        click(register, R.id.regYszc);
        type(register, R.id.reg_phone, NEW_PHONE);
        type(register, R.id.reg_code, "123456");
        click(register, R.id.regBtn);
        // reg_mm is never filled in this test, so submitting gives the incomplete-form alert.
        assertEquals("请正确填写完整！", alert());

        // The merchant account already exists, so asking for its code gives the already-registered
        // alert.
        type(register, R.id.reg_phone, TestSupport.MERCHANT);
        click(register, R.id.regYzm);
        assertEquals("该手机号已注册，请直接登录！", alert());

        // Each link at index i must open WebContentActivity for result with request code 207, with
        // its title and url extras taken from the string pair at the same index.
        int[] links = {R.id.tvYszc, R.id.tvYhxy};
        int[][] pages = {{R.string.yszc_name, R.string.yszc}, {R.string.yhxy_name, R.string.yhxy}};
        for (int i = 0; i < links.length; i++) {
            click(register, links[i]);
            // Taking the started request here removes it, so the next pass sees the next link's
            // request.
            ShadowActivity.IntentForResult page = shadowOf(register).getNextStartedActivityForResult();
            assertEquals(207, page.requestCode);
            assertEquals(WebContentActivity.class.getName(), page.intent.getComponent().getClassName());
            assertEquals(register.getString(pages[i][0]), page.intent.getStringExtra("title"));
            assertEquals(register.getString(pages[i][1]), page.intent.getStringExtra("url"));
        }
    }
}
