/*
 * Checks the three kinds of entry on ChooseSellCarActivity while the server rule is active. Each
 * sell-type button opens SellCarActivity with its title and type and finishes the chooser. The
 * merchant application opens a web page and leaves the chooser open. The market-merchant flow
 * fetches a list of companies, saves the pick, and on a second ask reports the saved company.
 * choose() builds a fresh chooser each time, which the loop needs because every click finishes the
 * chooser it was made on.
 */
package com.dordara.app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.dordara.app.kw.SellCarActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The sell-type screen that the host starts: the three sell types, the merchant page, joining a market company. */
@RunWith(RobolectricTestRunner.class)
public class ChooseSellCarTest {
    @Rule
    public final ExternalResource server = TestSupport.server();

    static ChooseSellCarActivity choose() {
        return Robolectric.buildActivity(ChooseSellCarActivity.class).setup().get();
    }

    @Test
    public void eachSellTypeOpensTheFormWithItsTitleAndType() {
        // Button i maps to type i+1, so the buttons at index 0, 1 and 2 give the types "1", "2"
        // and "3".
        int[] buttons = {R.id.chooseSellCar0Btn, R.id.chooseSellCar1Btn, R.id.chooseSellCar2Btn};
        String[] titles = {"个人卖车", "商户卖车", "场内商户卖车"};
        for (int i = 0; i < 3; i++) {
            ChooseSellCarActivity activity = choose();
            activity.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SellCarActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(activity.isFinishing());

            // The form is built from the very intent the chooser started, so its extras carry the
            // chosen type.
            SellCarActivity form = Robolectric.buildActivity(SellCarActivity.class, intent).setup().get();
            assertEquals(titles[i], form.getTitle().toString());
            assertEquals(String.valueOf(i + 1), form.formData.getString("type"));
            // the market merchant (type 3) has its own option rows instead of the first two
            assertEquals(i == 2 ? View.GONE : View.VISIBLE, form.typeLayout1.getVisibility());
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, form.typeLayout3.getVisibility());
        }
    }

    @Test
    public void merchantApplicationOpensItsPageAndStays() {
        ChooseSellCarActivity activity = choose();
        activity.findViewById(R.id.choose_sqsh).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("C2_sqsh.jsp", intent.getStringExtra("url"));
        assertEquals("申请成为商户", intent.getStringExtra("title"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void marketMerchantPicksACompanyOnceThenIsTold() throws Exception {
        TestSupport.loggedIn("13800000002", "654321");
        ChooseSellCarActivity activity = choose();
        activity.findViewById(R.id.choose_sqcnsh).performClick();
        // Waits until the latest alert is no longer the loading ProgressDialog, which means the
        // list of companies has arrived.
        TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog companies = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择您所属的经营公司", shadowOf(companies).getTitle().toString());
        assertArrayEquals(new String[]{"上海示例二手车经营有限公司", "上海某某汽车销售服务有限公司", "上海二手车交易市场经营部"},
                shadowOf(companies).getItems());

        // Picking item 1 closes the list and starts the save. After taskDone, a ProgressDialog is
        // the latest dialog.
        shadowOf(companies).clickOnItem(1);
        assertFalse(companies.isShowing());
        TestSupport.taskDone();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // saved: asking again is answered with the company the user now belongs to
        activity.findViewById(R.id.choose_sqcnsh).performClick();
        TestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The second ask is answered with the company picked above, item 1, and no list is shown.
        assertEquals("您已是“上海某某汽车销售服务有限公司”的商户！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
