/*
 * Drives the Spells tab and the six spell pages on a Robolectric host. It checks the list, what
 * each tier costs, the notification and alarm that each activation schedules, and how a fired
 * alarm clears its spell. The PAGES table lets every test loop over all six pages. Each row holds
 * the list button that opens the page, the preference flag the page sets, the notification id it
 * posts and the receiver its alarm targets. The pages share the tier button ids btn_love_1 to
 * btn_love_3, so one tap helper serves all of them. Coins and flags sit in the "Values"
 * preferences, so within one test they carry over from page to page.
 */
package com.bravaria.clairvoyancecrystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverFamily;
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverHealth;
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverLove;
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverLuck;
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverMoney;
import com.bravaria.clairvoyancecrystalball.classes.AlertReceiverSuccess;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The Spells list, the six spell pages, their notifications and their expiry. */
@RunWith(RobolectricTestRunner.class)
public class SpellsTest {

    /** Each page: its button on the list, its flag, its notification id and its receiver. */
    private static final Object[][] PAGES = {
        {R.id.btn_love_add, "Love", 0, AlertReceiverLove.class},
        {R.id.btn_success_add, "Success", 2, AlertReceiverSuccess.class},
        {R.id.btn_family_add, "Family", 3, AlertReceiverFamily.class},
        {R.id.btn_health_add, "Health", 4, AlertReceiverHealth.class},
        {R.id.btn_money_add, "Money", 1, AlertReceiverMoney.class},
        {R.id.btn_luck_add, "Luck", 5, AlertReceiverLuck.class},
    };

    @Before
    public void setUp() {
        TestHost.registerMusic();
        TestHost.loadedConfig(40, 60, 80, 95);
        // Marks today's free readings as granted already, as on the main screen tests.
        TestHost.values().edit().putString("savedDate", HomeReadingTest.today()).apply();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Switches to the Spells tab and lets the navigation settle.
     */
    private static void openSpells(MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.spellsFragment);
        TestHost.idle(100);
    }

    /** Opens a spell page from the list, as its button does. */
    private static MainActivity openPage(Object[] page) throws Exception {
        // Each call starts a new MainActivity, so a loop over PAGES opens every page from a fresh
        // activity while the stored values carry over.
        MainActivity activity = TestHost.startMain();
        openSpells(activity);
        // page[0] is the list button that opens this page.
        activity.findViewById((Integer) page[0]).performClick();
        TestHost.idle(100);
        return activity;
    }

    private static void tap(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        TestHost.idle(100);
    }

    /**
     * The scheduled alarm whose pending intent targets this receiver class, or null if there is
     * none; matching by class name tells the six spells' alarms apart.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * The posted notification with this id, or null if none was posted.
     */
    private static Notification notification(int id) {
        return shadowOf((NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void listSaysNoSpellsThenShowsTheActiveOnes() throws Exception {
        MainActivity activity = TestHost.startMain();
        openSpells(activity);
        // With no active spell the empty message shows and textView9 stays gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nospells).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView9).getVisibility());

        tap(activity, R.id.btn_love_add);
        // Tier one is free, so this activates the love spell at once.
        tap(activity, R.id.btn_love_1);
        DialogFragment activated = TestHost.dialog(activity, "DialogSpellActivated");
        // Once the confirmation is closed, the list must hold exactly one row, titled with the
        // love spell's title.
        activated.requireView().findViewById(R.id.btn_okay).performClick();
        TestHost.idle(100);

        RecyclerView list = activity.findViewById(R.id.spellsRecyclerView);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_nospells).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView9).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.love_title),
                ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void tierOneIsFreeOnEveryPageAndPostsItsNotificationAndAlarm() throws Exception {
        NotificationManager notificationManager = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before any spell posts to it.
        assertNotNull(notificationManager.getNotificationChannel("channel1"));
        for (Object[] page : PAGES) {
            MainActivity activity = openPage(page);
            // Taken before the tap, so that the alarm's offset from now has a lower bound.
            long before = System.currentTimeMillis();

            tap(activity, R.id.btn_love_1);

            // The page's flag is set and the coins stay at 0, because tier one costs nothing and
            // setUp stored no coins.
            assertTrue((String) page[1], TestHost.values().getBoolean((String) page[1], false));
            assertEquals(0, TestHost.values().getInt("CoinsRemaining", 0));
            assertEquals("channel1", notification((Integer) page[2]).getChannelId());
            long at = alarmFor((Class<?>) page[3]).getTriggerAtMs() - before;
            // Tier one's alarm must fire 29 to 31 minutes after the tap; the margin allows for
            // time spent in the test.
            assertTrue(at >= 29 * 60000 && at <= 31 * 60000);
            assertNotNull(TestHost.dialog(activity, "DialogSpellActivated"));
        }
    }

    @Test
    public void paidTiersChargeFromTheBalanceLeftByTheLastPurchase() throws Exception {
        for (Object[] page : PAGES) {
            // Each page starts with 100 coins and its flag cleared, so each tier's cost can be
            // read from the balance.
            TestHost.values().edit().putInt("CoinsRemaining", 100).putBoolean((String) page[1], false).apply();
            MainActivity activity = openPage(page);

            tap(activity, R.id.btn_love_2);
            // Tier two costs 20: 100 becomes 80.
            assertEquals((String) page[1], 80, TestHost.values().getInt("CoinsRemaining", 0));
            assertTrue(TestHost.values().getBoolean((String) page[1], false));
            // Closes the activation dialog so that the next tap reaches the page.
            TestHost.dialog(activity, "DialogSpellActivated").dismiss();
            TestHost.idle(100);

            tap(activity, R.id.btn_love_3);
            // Tier three costs 50 from what is left: 80 becomes 30, and the top bar shows the same
            // balance.
            assertEquals((String) page[1], 30, TestHost.values().getInt("CoinsRemaining", 0));
            assertEquals("30", ((TextView) activity.findViewById(R.id.tv_top_coins)).getText().toString());
            long at = alarmFor((Class<?>) page[3]).getTriggerAtMs() - System.currentTimeMillis();
            // Tier three's alarm must fall 23 to 25 hours ahead.
            assertTrue(at >= 23 * 3600000L && at <= 25 * 3600000L);
        }
    }

    @Test
    public void tooFewCoinsShowNotEnoughCoinsAndChangeNothing() throws Exception {
        for (Object[] page : PAGES) {
            // 19 coins is one short of tier two's price of 20.
            TestHost.values().edit().putInt("CoinsRemaining", 19).apply();
            MainActivity activity = openPage(page);

            tap(activity, R.id.btn_love_2);

            // The short balance shows the not-enough-coins dialog and leaves the flag, the coins,
            // the notification and the alarm untouched.
            assertNotNull(TestHost.dialog(activity, "DialogNotEnoughCoins"));
            assertNull(TestHost.dialog(activity, "DialogSpellActivated"));
            assertFalse(TestHost.values().getBoolean((String) page[1], false));
            assertEquals(19, TestHost.values().getInt("CoinsRemaining", 0));
            assertNull(notification((Integer) page[2]));
            assertNull(alarmFor((Class<?>) page[3]));
        }
    }

    @Test
    public void firedAlarmsClearTheirSpells() throws Exception {
        for (Object[] page : PAGES) {
            // Activates every spell through its free tier, each from a new activity.
            tap(openPage(page), R.id.btn_love_1);
        }

        for (Object[] page : PAGES) {
            Intent alarm = shadowOf(alarmFor((Class<?>) page[3]).operation).getSavedIntent();
            // Builds the receiver that the alarm targets and hands it the alarm's own intent, as
            // the system does when the alarm fires.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(alarm.getComponent().getClassName()).newInstance();
            receiver.onReceive(TestHost.app(), alarm);
            // The default here is true, so the check passes only if the receiver stored false.
            assertFalse((String) page[1], TestHost.values().getBoolean((String) page[1], true));
        }
        // A fresh activity reads the cleared flags, so the list is empty again.
        MainActivity activity = TestHost.startMain();
        openSpells(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nospells).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.spellsRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void notificationTapReturnsToTheRunningMainScreen() throws Exception {
        // Every band is set to 99 and three readings are left, for the phrase checks further down.
        TestHost.loadedConfig(99, 99, 99, 99);
        TestHost.values().edit().putInt("SpinsRemaining", 3).apply();
        // The controller is kept so that the notification's intent can later be handed to this
        // same activity.
        ActivityController<MainActivity> controller = TestHost.startMainController();
        MainActivity activity = controller.get();
        openSpells(activity);
        tap(activity, R.id.btn_love_add);
        tap(activity, R.id.btn_love_1);
        TestHost.dialog(activity, "DialogSpellActivated").dismiss();

        // Sends the content intent of the love notification (id 0); the host records the activity
        // start it asks for.
        notification(0).contentIntent.send();
        Intent tapped = shadowOf(TestHost.app()).getNextStartedActivity();
        // The system hands the tap to a singleTop activity that is on top through onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                TestHost.app().getPackageManager().getActivityInfo(tapped.getComponent(), 0).launchMode);
        // The tap reaches the running activity, which keeps its phrases: a reading on Home still
        // shows a phrase dialog.
        controller.newIntent(tapped);
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.homeSpinFragment);
        TestHost.idle(100);
        HomeReadingTest.read(activity);
        assertNotNull(TestHost.dialog(activity, "DialogPhraseFragment"));

        // When the main screen is no longer on top, the tap starts one without phrases.
        MainActivity started = TestHost.startMainController(tapped).get();
        // The tapped intent carries no phrases, so a new activity started from it shows the
        // network dialog.
        assertNotNull(TestHost.dialog(started, "DialogNetwork"));

        // A phrase drawn there ends with the network dialog and uses no reading.
        TestHost.dialog(started, "DialogNetwork").dismiss();
        // The readings left before the draw, to show that the draw uses none.
        int spins = TestHost.values().getInt("SpinsRemaining", 0);
        HomeReadingTest.read(started);
        assertNotNull(TestHost.dialog(started, "DialogNetwork"));
        // Without phrases the reading ends with the network dialog and no phrase dialog.
        assertNull(TestHost.dialog(started, "DialogPhraseFragment"));
        assertEquals(spins, TestHost.values().getInt("SpinsRemaining", 0));
    }
}
