/*
 * Checks the Store tab: it lists the coin and reading packs that billing reports and credits a
 * pack only when the purchase is paid. setUp stores 10 coins and 1 reading, so each credit shows
 * up as a sum. BillingClient.setNextPurchasePaid decides whether the next purchase ends paid, and
 * tearDown clears it so that an unpaid purchase is the default. Rows are looked up by product name
 * after scrolling them into view.
 */
package com.bravaria.clairvoyancecrystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The store: coin and reading packs from billing, bought with a tap. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        TestHost.registerMusic();
        TestHost.loadedConfig(40, 60, 80, 95);
        TestHost.values().edit().putString("savedDate", HomeReadingTest.today())
                .putInt("CoinsRemaining", 10).putInt("SpinsRemaining", 1).apply();
    }

    @After
    public void tearDown() {
        BillingClient.setNextPurchasePaid(false);
        TestHost.tearDown();
    }

    /**
     * Opens the Store tab from a fresh MainActivity and lets the navigation settle.
     */
    private static MainActivity openStore() throws Exception {
        MainActivity activity = TestHost.startMain();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.storeFragment);
        TestHost.idle(100);
        return activity;
    }

    /** The row of the list that shows this product, scrolled into view. */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolls each position into view so that its view holder is bound; rows that are not
            // laid out have no holder to return.
            list.scrollToPosition(i);
            TestHost.idle(100);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.productName)).getText().toString().equals(title)) {
                return row;
            }
        }
        // No row showed this title.
        throw new AssertionError(title + " not shown");
    }

    @Test
    public void storeListsThePacksAndAnUnpaidTapCreditsNothing() throws Exception {
        MainActivity activity = openStore();
        RecyclerView coins = activity.findViewById(R.id.rv_coins);
        RecyclerView readings = activity.findViewById(R.id.rv_spins);
        // Seven coin packs and four reading packs.
        assertEquals(7, coins.getAdapter().getItemCount());
        assertEquals(4, readings.getAdapter().getItemCount());

        View first = row(coins, "50 coins");
        assertEquals("$0.99", ((TextView) first.findViewById(R.id.productPrice)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.productImage)).getDrawable());
        row(readings, "3 readings");

        // Without a paid purchase, tapping a pack leaves the 10 coins as they were and shows no
        // toast.
        row(coins, "750 coins").findViewById(R.id.container).performClick();
        TestHost.idle(100);
        assertEquals(10, TestHost.values().getInt("CoinsRemaining", 0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void paidPurchasesCreditCoinsAndReadings() throws Exception {
        MainActivity activity = openStore();

        BillingClient.setNextPurchasePaid(true);
        row(activity.findViewById(R.id.rv_coins), "750 coins").findViewById(R.id.container).performClick();
        TestHost.idle(100);
        // 750 coins on top of 10 gives 760, both stored and shown in the top bar, followed by the
        // thank-you toast.
        assertEquals(760, TestHost.values().getInt("CoinsRemaining", 0));
        assertEquals("760", ((TextView) activity.findViewById(R.id.tv_top_coins)).getText().toString());
        assertEquals(activity.getString(R.string.thank_you_purchase), ShadowToast.getTextOfLatestToast());

        BillingClient.setNextPurchasePaid(true);
        row(activity.findViewById(R.id.rv_spins), "7 readings").findViewById(R.id.container).performClick();
        TestHost.idle(100);
        // 7 readings on top of 1 gives 8, and the coins stay at 760.
        assertEquals(8, TestHost.values().getInt("SpinsRemaining", 0));
        assertEquals("8", ((TextView) activity.findViewById(R.id.tv_top_readings)).getText().toString());
        assertEquals(760, TestHost.values().getInt("CoinsRemaining", 0));
    }
}
