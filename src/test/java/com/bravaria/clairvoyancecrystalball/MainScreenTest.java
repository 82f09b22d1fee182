/*
 * Checks the main screen on a Robolectric host: the top bar's coin and reading counts, the bottom
 * tabs, the settings dialog and the background music. Each test starts from setUp's state, with
 * the config marked as loaded and today's free readings already granted. It then builds a fresh
 * MainActivity through TestHost.startMain, which idles the main looper so fragments and dialogs
 * are attached. Dialogs are found by tag through TestHost.dialog. The counts and settings are read
 * back from the "Values" shared preferences, which both the activity and the assertions use.
 */
package com.bravaria.clairvoyancecrystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: the top bar, the bottom navigation, the settings menu and the music. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // The music resource has to be known to the media shadow before MainActivity starts, since
        // the settings test expects the player to be playing at once.
        TestHost.registerMusic();
        // Marks the config as loaded, with phrase, coins, number and rate-us bands of 40, 60, 80
        // and 95.
        TestHost.loadedConfig(40, 60, 80, 95);
        // Today's free readings were granted already.
        TestHost.values().edit().putString("savedDate", HomeReadingTest.today()).apply();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Text of the TextView with this id, as a plain string to compare against.
     */
    private static String shown(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The screen that the navigation host shows now; it lives in the host's child fragment
     * manager, not in the activity's own manager.
     */
    private static Fragment currentScreen(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void topBarShowsStoredTotalsAndFollowsChanges() throws Exception {
        // Stored before the activity starts, so the top bar must read them when it is created.
        TestHost.values().edit().putInt("CoinsRemaining", 12920).putInt("SpinsRemaining", 123).apply();

        MainActivity activity = TestHost.startMain();
        assertEquals("12920", shown(activity, R.id.tv_top_coins));
        assertEquals("123", shown(activity, R.id.tv_top_readings));
        // On the host's 320 dp wide screen both counts have room and both buttons end inside it. Its
        // default graphics measure text narrower than a device does.
        int screen = activity.getWindow().getDecorView().getWidth();
        // Each of the two counts and the two buttons must be laid out with some width and must end
        // no further right than the screen width.
        for (int id : new int[] {R.id.tv_top_coins, R.id.tv_top_readings, R.id.btn_free_reading, R.id.btn_settings}) {
            View view = activity.findViewById(id);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            assertTrue(view.getWidth() > 0 && at[0] + view.getWidth() <= screen);
        }

        // The totals are replaced, not added to: afterwards the bar and the stored values read 100
        // and 2, not 13020 and 125.
        activity.onInputSpentCoins(100);
        activity.onInputHomeSpins(2);
        assertEquals("100", shown(activity, R.id.tv_top_coins));
        assertEquals("2", shown(activity, R.id.tv_top_readings));
        assertEquals(100, TestHost.values().getInt("CoinsRemaining", 0));
        assertEquals(2, TestHost.values().getInt("SpinsRemaining", 0));
    }

    @Test
    public void bottomTabsOpenTheirScreens() throws Exception {
        MainActivity activity = TestHost.startMain();
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        // Home is the screen shown at start.
        assertTrue(currentScreen(activity) instanceof HomeSpinFragment);

        navView.setSelectedItemId(R.id.storeFragment);
        // Lets the navigation transaction run before the current screen is checked.
        TestHost.idle(100);
        assertTrue(currentScreen(activity) instanceof StoreFragment);

        navView.setSelectedItemId(R.id.spellsFragment);
        TestHost.idle(100);
        assertTrue(currentScreen(activity) instanceof SpellsFragment);

        navView.setSelectedItemId(R.id.homeSpinFragment);
        TestHost.idle(100);
        assertTrue(currentScreen(activity) instanceof HomeSpinFragment);
    }

    /**
     * Opens the settings dialog with the top bar's button and fails the test if the dialog does
     * not show.
     */
    private static DialogFragment openSettings(MainActivity activity) {
        activity.findViewById(R.id.btn_settings).performClick();
        TestHost.idle(100);
        DialogFragment menu = TestHost.dialog(activity, "DialogMenuFragment");
        assertNotNull(menu);
        return menu;
    }

    @Test
    public void settingsSwitchesPersistAndDriveTheMusic() throws Exception {
        MainActivity activity = TestHost.startMain();
        // No music setting is stored yet, so the player is already playing at start.
        assertTrue(activity.player.isPlaying());

        DialogFragment menu = openSettings(activity);
        ((Switch) menu.requireView().findViewById(R.id.switchMusic)).setChecked(false);
        ((Switch) menu.requireView().findViewById(R.id.switchEffects)).setChecked(false);
        ((Switch) menu.requireView().findViewById(R.id.switchVibration)).setChecked(false);
        // Confirms the dialog; after the idle the music must have stopped.
        menu.requireView().findViewById(R.id.btn_okay3).performClick();
        TestHost.idle(100);
        assertFalse(activity.player.isPlaying());

        // A restart keeps the settings: no music, and the switches stay off.
        MainActivity restarted = TestHost.startMain();
        // With music off at start, the activity has no player at all, so the field is null rather
        // than a paused player.
        assertNull(restarted.player);
        menu = openSettings(restarted);
        assertFalse(((Switch) menu.requireView().findViewById(R.id.switchMusic)).isChecked());
        assertFalse(((Switch) menu.requireView().findViewById(R.id.switchEffects)).isChecked());
        assertFalse(((Switch) menu.requireView().findViewById(R.id.switchVibration)).isChecked());

        ((Switch) menu.requireView().findViewById(R.id.switchMusic)).setChecked(true);
        menu.requireView().findViewById(R.id.btn_okay3).performClick();
        TestHost.idle(100);
        // Turning music back on gives the restarted activity a player that is playing.
        assertTrue(restarted.player.isPlaying());
    }

    @Test
    public void shareAndFeedbackHandTheirIntentsOn() throws Exception {
        MainActivity activity = TestHost.startMain();
        DialogFragment menu = openSettings(activity);

        menu.requireView().findViewById(R.id.btn_share).performClick();
        // Share goes through a chooser, so the started intent carries the send intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with an id parameter built from the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));

        menu.requireView().findViewById(R.id.iv_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent has a mailto: selector, which limits the apps that can answer it to mail
        // apps.
        assertEquals("mailto:", mail.getSelector().getData().toString());
    }

    @Test
    public void rateFromSettingsRecordsItOpensTheStoreAndThanks() throws Exception {
        MainActivity activity = TestHost.startMain();
        DialogFragment menu = openSettings(activity);

        // Rate opens the rate-us dialog, whose rate-now button is pressed next.
        menu.requireView().findViewById(R.id.btn_rate).performClick();
        TestHost.idle(100);
        DialogFragment rateUs = TestHost.dialog(activity, "DialogRateUs");
        rateUs.requireView().findViewById(R.id.btn_rate_now).performClick();
        TestHost.idle(100);

        // Rating now must record hasRated, open a view intent whose data ends with the package id,
        // and replace the rate-us dialog with the thank-you dialog.
        assertTrue(TestHost.values().getBoolean("hasRated", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));
        assertNotNull(TestHost.dialog(activity, "DialogThankYou"));
        assertNull(TestHost.dialog(activity, "DialogRateUs"));
    }
}
