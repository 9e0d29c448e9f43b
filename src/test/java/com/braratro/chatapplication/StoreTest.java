/*
 * Tests the purchase store fragment, reached from the user's own profile and from the
 * not-enough-flowers dialog, against the in-process chat service. Robolectric offers no billing
 * service, so button taps never sell anything. Instead, purchased feeds a purchase straight into
 * the fragment's billing handler by reflection, and counts asks the service for the user's flower
 * and crown totals to see what each confirmed item added. mMain holds the activity the helpers
 * work on and must be set before they run.
 */
package com.braratro.chatapplication;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.braratro.chatapplication.fragments.FragmentPurchaseStore;
import com.braratro.chatapplication.utilities.Constant;
import com.braratro.chatapplication.utilities.Utility;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    static final int[] BUTTONS = {R.id.fragment_purchase_store_button_pay_5, R.id.fragment_purchase_store_button_pay_6,
            R.id.fragment_purchase_store_button_pay_10, R.id.fragment_purchase_store_button_pay_15, R.id.fragment_purchase_store_button_pay_20};

    MainActivity mMain;

    FragmentPurchaseStore openStoreFromProfile(String email) throws Exception {
        mMain = OwnProfileTest.openProfile(email);
        mMain.findViewById(R.id.fragment_profile_detail_relative_store).performClick();
        return shownStore();
    }

    FragmentPurchaseStore shownStore() {
        // Waits for the store to become the current fragment, then requires every pay button to be
        // visible.
        ServerSupport.waitUntil(() -> current() instanceof FragmentPurchaseStore);
        for (int id : BUTTONS) {
            assertEquals(View.VISIBLE, mMain.findViewById(id).getVisibility());
        }
        return (FragmentPurchaseStore) current();
    }

    Fragment current() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container);
    }

    String token() {
        return new Utility(mMain).getAppPrefString(Constant.PREFS_ACCESS_TOKEN);
    }

    static String counts(String token) throws Exception {
        JsonObject profile = ServerSupport.run(token, "piropazo profile");
        // Returns, for example, "3/1" for three flowers and one crown, the format the expected
        // values below use.
        return profile.get("flowers").getAsString() + "/" + profile.get("crowns").getAsString();
    }

    /** Test only: what a paying app store hands the fragment's billing handler (the billing client here never sells). */
    static void purchased(FragmentPurchaseStore store, String product) throws Exception {
        // Both fields are private, so they are opened with setAccessible. The handler is the
        // callback the fragment gave its BillingProcessor.
        Field bp = FragmentPurchaseStore.class.getDeclaredField("bp");
        Field handler = BillingProcessor.class.getDeclaredField("eventHandler");
        bp.setAccessible(true);
        handler.setAccessible(true);
        String productId = "com.braratro.chatapplication." + product;
        // A minimal purchase record. The product id is the package prefix plus the short name, for
        // example com.braratro.chatapplication.crown, and the signature is empty.
        String data = "{\"orderId\":\"test-1\",\"productId\":\"" + productId + "\",\"purchaseTime\":1,\"purchaseToken\":\"t\"}";
        ((BillingProcessor.IBillingHandler) handler.get(bp.get(store))).onProductPurchased(productId, new TransactionDetails(new PurchaseInfo(data, "")));
    }

    @Test
    public void storeFromNotEnoughFlowersPopup() throws Exception {
        ServerSupport.start();
        String me = ServerSupport.session("store.popup@example.com");
        String other = ServerSupport.login("store.popup.other@example.com");
        // The two likes make a match, so the matches screen shows a cell with a flower button.
        ServerSupport.run(me, "piropazo si @store.popup.other");
        ServerSupport.run(other, "piropazo si @store.popup");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.activity_main_textview_matches).performClick();
        ServerSupport.waitUntil(() -> mMain.findViewById(R.id.raw_matches_imageview_flower) != null);
        mMain.findViewById(R.id.raw_matches_imageview_flower).performClick();
        // A new user has zero flowers, so the service rejects the flower with an error. The app
        // then shows its not-enough dialog, whose OK button must lead to the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.matches_send_flower_button_send).performClick();
        ServerSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.not_enough_flower_button_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.not_enough_flower_button_ok).performClick();
        shownStore();
    }

    @Test
    public void tapsBuyNothingUnpaidAndAPaidPurchaseConfirmsWhatEachItemBuys() throws Exception {
        FragmentPurchaseStore store = openStoreFromProfile("store.paid@example.com");
        // Opening the store must show this toast, since no billing service is present.
        assertTrue(ShadowToast.showedToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16"));
        for (int id : BUTTONS) {
            mMain.findViewById(id).performClick();
        }
        // The condition is always true, so this only runs the main looper once to flush what the
        // taps queued.
        ServerSupport.waitUntil(() -> true);
        // No screen started and totals still at 0/0 show that the taps bought nothing.
        assertNull(ServerSupport.nextScreen(mMain));
        assertEquals("0/0", counts(token()));
        String[] products = {"flowers", "crown", "packsmall", "packmedium", "packlarge"};
        // Running totals: 3/0, then adding 0/1, 5/1, 10/2 and 15/3 gives 3/1, 8/2, 18/4 and 33/7.
        String[] expected = {"3/0", "3/1", "8/2", "18/4", "33/7"};
        for (int i = 0; i < products.length; i++) {
            // The toast count is read before each purchase, so the wait ends on this purchase's
            // toast and not on an earlier one.
            int count = ShadowToast.shownToastCount();
            purchased(store, products[i]);
            ServerSupport.waitUntil(() -> ShadowToast.shownToastCount() > count);
            assertEquals("You have successfully purchased items.", ShadowToast.getTextOfLatestToast());
            assertEquals(expected[i], counts(token()));
        }
        mMain.mImageViewBack.performClick();
        // Back on the profile, the totals shown must match the service's final 33 flowers and 7
        // crowns.
        ServerSupport.waitUntil(() -> mMain.findViewById(R.id.fragment_profile_detail_textview_flower_count) != null
                && "33".equals(((TextView) mMain.findViewById(R.id.fragment_profile_detail_textview_flower_count)).getText().toString()));
        assertEquals("7", ((TextView) mMain.findViewById(R.id.fragment_profile_detail_textview_crown_count)).getText().toString());
    }
}
