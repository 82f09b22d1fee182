/*
 * Robolectric tests of a reading on the home screen: the daily free readings, granted once a day,
 * and the eye animation that ends in a result dialog. They also cover the result chosen by the
 * four settings bands passed to TestHost.loadedConfig, the case with no readings left, the
 * tutorial, and a reading after the activity was in the background. Most tests set savedDate and
 * SpinsRemaining in the "Values" preferences, start MainActivity through TestHost, tap the fortune
 * teller, and advance the looper six seconds. Results are checked by dialog tag and by the stored
 * and shown reading counts.
 */
package com.bravaria.clairvoyancecrystalball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** A reading on the home screen, the daily free readings, and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeReadingTest {

    /** The day as HomeSpinFragment keeps it in savedDate. */
    static String today() {
        Calendar now = Calendar.getInstance();
        // The leading "" makes + concatenate the numbers instead of adding them. MONTH is
        // zero-based, so year Y, month index 0, day 7 gives Y followed by "07".
        return "" + now.get(Calendar.YEAR) + now.get(Calendar.MONTH) + now.get(Calendar.DAY_OF_MONTH);
    }

    @Before
    public void setUp() {
        TestHost.registerMusic();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /** Starts MainActivity with today's readings granted and the given readings left. */
    private static MainActivity startWithReadings(int readings) throws Exception {
        // savedDate set to today stops the daily grant, so the count left is exactly the given
        // one.
        TestHost.values().edit().putString("savedDate", today()).putInt("SpinsRemaining", readings).apply();
        return TestHost.startMain();
    }

    /** Taps the fortune teller and lets the eye animation run to its end. */
    static void read(MainActivity activity) {
        activity.findViewById(R.id.adivino).performClick();
        // Six seconds of looper time cover the animation, so the result dialog is showing when
        // this returns.
        TestHost.idle(6000);
    }

    @Test
    public void dailyReadingsAreGrantedOnceADay() throws Exception {
        TestHost.loadedConfig(40, 60, 80, 95);
        // No savedDate is set, so this start grants the daily readings.
        TestHost.values().edit().putInt("SpinsRemaining", 2).apply();

        MainActivity activity = TestHost.startMain();
        TestHost.idle(500);
        DialogFragment daily = TestHost.dialog(activity, "DialogFreeDailySpinsShow");
        assertNotNull(daily);
        int granted = Integer.parseInt(((TextView) daily.requireView().findViewById(R.id.tv_daily_free_speens)).getText().toString());
        // The shown grant must be 4 to 6 readings, and the stored count must rise by exactly that
        // number.
        assertTrue(granted >= 4 && granted <= 6);
        assertEquals(2 + granted, TestHost.values().getInt("SpinsRemaining", 0));
        // The grant stores today's day text, which is what stops the second start below from
        // granting again.
        assertEquals(today(), TestHost.values().getString("savedDate", ""));

        // A second start on the same day finds savedDate equal to today, so no dialog opens and
        // the count stays the same.
        MainActivity again = TestHost.startMain();
        TestHost.idle(500);
        assertNull(TestHost.dialog(again, "DialogFreeDailySpinsShow"));
        assertEquals(2 + granted, TestHost.values().getInt("SpinsRemaining", 0));
    }

    @Test
    public void readingPlaysTheEyeThenShowsAPhraseAndUsesAReading() throws Exception {
        TestHost.loadedConfig(99, 99, 99, 99);
        MainActivity activity = startWithReadings(3);

        activity.findViewById(R.id.adivino).performClick();
        // While the eye animates, the fortune teller is hidden and the title shows the loading
        // text.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adivino).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.crystal_ball_eye).getVisibility());
        assertEquals(activity.getString(R.string.loading_result), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        TestHost.idle(6000);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.adivino).getVisibility());
        DialogFragment phrase = TestHost.dialog(activity, "DialogPhraseFragment");
        assertNotNull(phrase);
        String shown = ((TextView) phrase.requireView().findViewById(R.id.tv_phrase)).getText().toString();
        // The shown phrase must be one of the values under "phrases" in the English config, looked
        // up by keys from "1" up to its length.
        JSONObject english = new JSONObject(TestHost.config("Clairvoyanceen")).getJSONObject("phrases");
        boolean known = false;
        for (int key = 1; key <= english.length(); key++) {
            known |= english.getString(String.valueOf(key)).equals(shown);
        }
        assertTrue(shown, known);
        // One reading is used: 3 becomes 2, both in preferences and on the top bar.
        assertEquals(2, TestHost.values().getInt("SpinsRemaining", 0));
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_top_readings)).getText().toString());

        // Keys run from "1" to the length, so a single phrase is the one every reading shows.
        Intent intent = new Intent(TestHost.app(), MainActivity.class).putExtra("jsonObject", "{\"1\": \"only\"}");
        // Starts a fresh MainActivity with a jsonObject extra that holds only the phrase "only".
        activity = TestHost.startMainController(intent).get();
        read(activity);
        phrase = TestHost.dialog(activity, "DialogPhraseFragment");
        assertEquals("only", ((TextView) phrase.requireView().findViewById(R.id.tv_phrase)).getText().toString());
    }

    @Test
    public void settingsBandsPickCoinsNumberOrRateUs() throws Exception {
        // Free coins: each reading uses one, and the coins are added at once.
        TestHost.loadedConfig(-1, 99, 99, 99);
        MainActivity activity = startWithReadings(3);
        read(activity);
        assertNotNull(TestHost.dialog(activity, "DialogFreeCoinsFragment"));
        // A free-coins result still uses a reading. With no coins stored before, the stored total
        // is just the grant, from 40 to 60.
        assertEquals(2, TestHost.values().getInt("SpinsRemaining", 0));
        int coins = TestHost.values().getInt("CoinsRemaining", 0);
        assertTrue(coins >= 40 && coins <= 60);

        // A lucky number from 1 to 100.
        TestHost.loadedConfig(-1, -1, 99, 99);
        // With the first two bands at -1, the lucky-number result is chosen, and it also uses a
        // reading.
        activity = startWithReadings(3);
        read(activity);
        DialogFragment lucky = TestHost.dialog(activity, "DialogLuckyNumberFragment");
        int number = Integer.parseInt(((TextView) lucky.requireView().findViewById(R.id.tv_lucky_number)).getText().toString());
        assertTrue(number >= 1 && number <= 100);
        assertEquals(2, TestHost.values().getInt("SpinsRemaining", 0));

        // Rate-us costs no reading; once rated, that band gives a phrase instead.
        TestHost.loadedConfig(-1, -1, -1, 99);
        activity = startWithReadings(3);
        read(activity);
        assertNotNull(TestHost.dialog(activity, "DialogRateUs"));
        // The rate-us result leaves all 3 readings.
        assertEquals(3, TestHost.values().getInt("SpinsRemaining", 0));
        TestHost.values().edit().putBoolean("hasRated", true).apply();
        // With hasRated set, the same bands fall back to a phrase, which uses a reading.
        activity = startWithReadings(3);
        read(activity);
        assertNull(TestHost.dialog(activity, "DialogRateUs"));
        assertNotNull(TestHost.dialog(activity, "DialogPhraseFragment"));
        assertEquals(2, TestHost.values().getInt("SpinsRemaining", 0));

        // Past the last band: the network dialog, and no reading used.
        TestHost.loadedConfig(-1, -1, -1, -1);
        // With all four bands at -1, no result band is chosen, so the network dialog shows and the
        // count stays at 3.
        activity = startWithReadings(3);
        read(activity);
        assertNotNull(TestHost.dialog(activity, "DialogNetwork"));
        assertEquals(3, TestHost.values().getInt("SpinsRemaining", 0));
    }

    @Test
    public void noReadingsLeftShowsNotEnoughReadings() throws Exception {
        TestHost.loadedConfig(99, 99, 99, 99);
        MainActivity activity = startWithReadings(0);

        // With 0 readings the tap opens DialogNotEnoughReadings, and the fortune teller stays
        // visible.
        activity.findViewById(R.id.adivino).performClick();
        TestHost.idle(100);

        assertNotNull(TestHost.dialog(activity, "DialogNotEnoughReadings"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adivino).getVisibility());
    }

    @Test
    public void tutorialOpens() throws Exception {
        TestHost.loadedConfig(99, 99, 99, 99);
        MainActivity activity = startWithReadings(1);

        activity.findViewById(R.id.btn_tutorial).performClick();
        TestHost.idle(100);

        DialogFragment tutorial = TestHost.dialog(activity, "DialogTutorial");
        assertNotNull(tutorial);
        // OK comes from MessageDialog and closes the tutorial.
        tutorial.requireView().findViewById(R.id.btn_okay).performClick();
        TestHost.idle(100);
        assertNull(TestHost.dialog(activity, "DialogTutorial"));
    }

    @Test
    public void readingStillComesAfterTheAppWasInTheBackground() throws Exception {
        TestHost.loadedConfig(99, 99, 99, 99);
        TestHost.values().edit().putString("savedDate", today()).putInt("SpinsRemaining", 3).apply();
        ActivityController<MainActivity> controller = TestHost.startMainController();

        // The activity goes through pause, stop, restart, start and resume before the tap, so the
        // reading runs after a return from the background.
        controller.pause().stop();
        controller.restart().start().resume();
        read(controller.get());

        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.adivino).getVisibility());
        assertNotNull(TestHost.dialog(controller.get(), "DialogPhraseFragment"));
        assertEquals(2, TestHost.values().getInt("SpinsRemaining", 0));
    }
}
