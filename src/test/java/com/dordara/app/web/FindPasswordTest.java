/*
 * Walks the find-password screen opened from the login page: an SMS code request, a repeat request
 * that is refused, a wrong code and then the right one, the result handed back to the login page,
 * and a login with the new password. A second test covers the form's validation messages. The real
 * code is read back through StubServer.smsCode, and MainScreenTest's helpers type, click and read
 * the alerts.
 */
package com.dordara.app.web;

import static com.dordara.app.web.MainScreenTest.alert;
import static com.dordara.app.web.MainScreenTest.click;
import static com.dordara.app.web.MainScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Issue 5: finding a password from the login page through FindmmActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    @Rule
    public final ExternalResource server = TestSupport.server();

    /** Opens the find-password screen from the login page, as its link does. */
    static FindmmActivity open(MainActivity main) {
        // The findmm link on the login page starts this screen with request code 104.
        return MainScreenTest.openFromLoginPage(main, R.id.findmm, 104, FindmmActivity.class);
    }

    @Test
    public void resetPasswordReturnsThePhoneToTheLoginPage() throws Exception {
        MainActivity main = MainScreenTest.loginPage();
        // A password is typed first so the test can check later that the returned login page
        // cleared it.
        type(main, R.id.login_password, "old");
        FindmmActivity find = open(main);
        type(find, R.id.findmm_phone, TestSupport.MERCHANT);
        click(find, R.id.findmmYzm);
        TestSupport.taskDone();
        String code = StubServer.smsCode(TestSupport.MERCHANT);
        assertNotNull(code);
        // A second request right after the first is refused with an alert telling the user to wait
        // a minute.
        click(find, R.id.findmmYzm);
        assertEquals("若没收到短信请于一分钟后再试！", alert());

        // This always picks a code other than the real one: 111111 if the server's code happens to
        // be 000000, and 000000 otherwise.
        type(find, R.id.findmm_code, "000000".equals(code) ? "111111" : "000000");
        type(find, R.id.findmm_newmm, "777777");
        click(find, R.id.findmmBtn);
        assertEquals("短信验证码错误或已过期！", alert());

        type(find, R.id.findmm_code, code);
        click(find, R.id.findmmBtn);
        assertEquals("密码已重置，新密码为：777777，请牢记！", MainScreenTest.dialogMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainScreenTest.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        // The login page receives the screen's result intent, which must fill in the phone as the
        // username and empty the password field.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(find).getResultIntent());
        assertEquals(TestSupport.MERCHANT, ((TextView) main.findViewById(R.id.login_username)).getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.login_password)).getText().toString());

        type(main, R.id.login_password, "777777");
        click(main, R.id.login_submit);
        // Logging in with the new password proves the reset reached the server.
        TestSupport.waitUntil(() -> MyApplication.instance.isLoggedIn());
    }

    @Test
    public void findPasswordFormMistakes() throws Exception {
        FindmmActivity find = open(MainScreenTest.loginPage());
        type(find, R.id.findmm_phone, "1380000");
        click(find, R.id.findmmYzm);
        assertEquals("请输入正确的手机号！", alert());
        click(find, R.id.findmmBtn);
        assertEquals("请正确填写完整！", alert());

        type(find, R.id.findmm_phone, TestSupport.MERCHANT);
        type(find, R.id.findmm_code, "123456");
        // With its spaces, ' 12345 ' is seven characters, yet it still fails the six-character
        // minimum, so the spaces are not counted.
        type(find, R.id.findmm_newmm, " 12345 ");
        click(find, R.id.findmmBtn);
        assertEquals("密码长度至少应大于等于6位！", alert());

        // This phone number is not registered on the server.
        type(find, R.id.findmm_phone, "13800000099");
        click(find, R.id.findmmYzm);
        assertEquals("该手机号尚未注册！", alert());
    }
}
