package com.dordara.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void passwordLoginReachesTheLoggedInState() throws Exception {
        MainActivity activity = TestSupport.loggedIn(TestSupport.MERCHANT, TestSupport.MERCHANT_PWD);
        assertEquals(TestSupport.MERCHANT, MyApplication.instance.ghValue);
        assertTrue(((TextView) activity.findViewById(R.id.setting_user)).getText().toString().contains(TestSupport.MERCHANT));
    }
}
