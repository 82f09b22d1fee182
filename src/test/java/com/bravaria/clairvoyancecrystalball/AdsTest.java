/*
 * Robolectric tests of the rewarded-ad paths. Each test sets the settings bands and the "Values"
 * preferences it needs, starts MainActivity through TestHost, and advances the looper until a
 * pending ad load answers after MobileAds.LOAD_DELAY_MILLIS. The tests check that a watched ad
 * doubles the free coins or the daily readings. They also check that the top bar's free reading
 * adds exactly one reading, and that leaving it before the ad loads grants nothing, with a toast
 * when the load fails.
 */
package com.bravaria.clairvoyancecrystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rewarded ads: doubled free coins, doubled daily readings, and a free reading for an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        TestHost.registerMusic();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Reads the integer a dialog shows. parseInt throws if the text is not a plain number, which
     * fails the test.
     */
    private static int shownNumber(DialogFragment dialog, int id) {
        return Integer.parseInt(((TextView) dialog.requireView().findViewById(id)).getText().toString());
    }

    @Test
    public void adWatchedWhileLoadingDoublesTheFreeCoins() throws Exception {
        // Only the first band is -1, which HomeReadingTest shows makes a reading give free coins.
        TestHost.loadedConfig(-1, 99, 99, 99);
        // With savedDate already set to today, no daily-readings dialog opens on start, and one
        // reading is enough for the tap.
        TestHost.values().edit().putString("savedDate", HomeReadingTest.today())
                .putInt("SpinsRemaining", 1).putInt("CoinsRemaining", 100).apply();
        MainActivity activity = TestHost.startMain();
        activity.findViewById(R.id.adivino).performClick();
        TestHost.idleUntil(() -> TestHost.dialog(activity, "DialogFreeCoinsFragment") != null);
        DialogFragment freeCoins = TestHost.dialog(activity, "DialogFreeCoinsFragment");
        // The free coins are stored as soon as the dialog shows, so the total already includes
        // them.
        int granted = shownNumber(freeCoins, R.id.tv_coins);
        assertEquals(100 + granted, TestHost.values().getInt("CoinsRemaining", 0));

        // Tapped before the ad has loaded: both buttons wait, then the ad shows by itself.
        Button viewAd = freeCoins.requireView().findViewById(R.id.btn_view_ad);
        // Tapped while no ad has loaded yet: the button is disabled and shows the loading text
        // until the load answers.
        viewAd.performClick();
        assertFalse(viewAd.isEnabled());
        assertEquals(activity.getString(R.string.loading_ad), viewAd.getText().toString());
        TestHost.idle(MobileAds.LOAD_DELAY_MILLIS);

        // For example, 50 granted coins take 100 to 150 at once, and to 200 once the ad has been
        // watched.
        assertEquals(100 + 2 * granted, TestHost.values().getInt("CoinsRemaining", 0));
        assertEquals(String.valueOf(100 + 2 * granted), ((TextView) activity.findViewById(R.id.tv_top_coins)).getText().toString());
        // The free-coins dialog is gone, and the doubled-coins dialog has taken its place.
        assertNull(TestHost.dialog(activity, "DialogFreeCoinsFragment"));
        assertNotNull(TestHost.dialog(activity, "DialogDoubledFreeCoinsFragment"));
    }

    @Test
    public void loadedAdDoublesTheDailyReadings() throws Exception {
        // No savedDate is set here, so the daily-readings dialog opens on start.
        TestHost.loadedConfig(40, 60, 80, 95);
        TestHost.values().edit().putInt("SpinsRemaining", 2).apply();
        MainActivity activity = TestHost.startMain();
        // Half a second lets the daily dialog appear before its granted count is read.
        TestHost.idle(500);
        DialogFragment daily = TestHost.dialog(activity, "DialogFreeDailySpinsShow");
        int granted = shownNumber(daily, R.id.tv_daily_free_speens);
        // OK is pressed only after the ad has loaded. With 2 left and 5 granted, the expected
        // total is 2 + 2 * 5 = 12.
        TestHost.idle(MobileAds.LOAD_DELAY_MILLIS);

        daily.requireView().findViewById(R.id.btn_okay2).performClick();
        TestHost.idle(100);

        assertEquals(2 + 2 * granted, TestHost.values().getInt("SpinsRemaining", 0));
        assertNull(TestHost.dialog(activity, "DialogFreeDailySpinsShow"));
        assertNotNull(TestHost.dialog(activity, "DialogDoubledFreeSpinsFragment"));
    }

    @Test
    public void freeReadingFromTheTopBarAddsOneReading() throws Exception {
        TestHost.loadedConfig(40, 60, 80, 95);
        TestHost.values().edit().putString("savedDate", HomeReadingTest.today()).putInt("SpinsRemaining", 0).apply();
        MainActivity activity = TestHost.startMain();

        // The free-reading button opens DialogRewardedReadingsLoad, which waits for an ad.
        activity.findViewById(R.id.btn_free_reading).performClick();
        TestHost.idle(100);
        assertNotNull(TestHost.dialog(activity, "DialogRewardedReadingsLoad"));
        TestHost.idle(MobileAds.LOAD_DELAY_MILLIS);

        // Starting from 0, exactly one reading is added, both in preferences and on the top bar.
        assertEquals(1, TestHost.values().getInt("SpinsRemaining", 0));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_top_readings)).getText().toString());
        assertNull(TestHost.dialog(activity, "DialogRewardedReadingsLoad"));
        assertNotNull(TestHost.dialog(activity, "DialogRewardedReadingsSuccess"));
    }

    /** Opens the free reading from the top bar, presses Continue at once, and lets the load answer. */
    private static void leaveTheFreeReadingBeforeItsAdLoads(MainActivity activity) {
        activity.findViewById(R.id.btn_free_reading).performClick();
        TestHost.idle(100);
        // Continue is pressed while the load is still pending, so the load answers after the
        // dialog has gone.
        TestHost.dialog(activity, "DialogRewardedReadingsLoad").requireView().findViewById(R.id.btn_continue).performClick();
        TestHost.idle(MobileAds.LOAD_DELAY_MILLIS);
    }

    @Test
    public void freeReadingLeftBeforeTheAdLoadsGrantsNothing() throws Exception {
        TestHost.loadedConfig(40, 60, 80, 95);
        TestHost.values().edit().putString("savedDate", HomeReadingTest.today()).putInt("SpinsRemaining", 0).apply();
        MainActivity activity = TestHost.startMain();

        leaveTheFreeReadingBeforeItsAdLoads(activity);

        assertEquals(0, TestHost.values().getInt("SpinsRemaining", 0));
        assertNull(TestHost.dialog(activity, "DialogRewardedReadingsSuccess"));

        // Left again, and this time the load fails: only the toast says so.
        MobileAds.setLoads(MobileAds.LOAD_DELAY_MILLIS, false);
        // Now the load fails after the same delay. Its only visible result is the toast, and no
        // reading is granted.
        leaveTheFreeReadingBeforeItsAdLoads(activity);

        // The exact toast text is checked, so changing that string in the app breaks this
        // assertion.
        assertEquals("Ad Failed to load, try again later please.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestHost.values().getInt("SpinsRemaining", 0));
    }
}
