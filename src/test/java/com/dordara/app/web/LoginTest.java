/*
 * Checks under Robolectric that a password login with TestSupport's MERCHANT account leaves
 * MyApplication holding that account as ghValue and shows it in the settings screen's user label.
 * Each test runs inside the resource from TestSupport.server().
 */
package com.dordara.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final ExternalResource server = TestSupport.server();

    @Test
    public void passwordLoginReachesTheLoggedInState() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        assertEquals(TestSupport.MERCHANT, MyApplication.instance.ghValue);
        // The check uses contains rather than equals, so the label may hold more text than the
        // account itself.
        assertTrue(((TextView) activity.findViewById(R.id.setting_user)).getText().toString().contains(TestSupport.MERCHANT));
    }
}
