package com.bravaria.clairvoyancecrystalball;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravaria.clairvoyancecrystalball.classes.MyApp;
import com.google.android.gms.ads.MobileAds;
import com.parse.ParseReset;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part in the tests: media, looper, config, and finding what a screen shows. */
public final class TestHost {

    private TestHost() {
    }

    public static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences values() {
        return app().getSharedPreferences("Values", Context.MODE_PRIVATE);
    }

    /** Tells the host the music, as a device knows its media. */
    public static void registerMusic() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/"
                + R.raw.music_crystall_ball_oracle), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /**
     * Forgets the Parse set-up, so that the next test's application initializes it anew, and
     * makes ad loads fill after the usual delay again.
     */
    public static void tearDown() {
        ParseReset.reset();
        MobileAds.setLoads(MobileAds.LOAD_DELAY_MILLIS, true);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Moves the main looper's clock in steps of 50 ms until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int step = 0; step < 200 && !condition.getAsBoolean(); step++) {
            idle(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("never came");
        }
    }

    /** Runs the main looper, without moving its clock, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The config values that the server ships, as Splash would have read them. */
    public static String config(String key) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/parse/config.json")), StandardCharsets.UTF_8);
        return new org.json.JSONObject(json).getString(key);
    }

    /** MyApp as after a successful Splash, with the given bands. */
    public static void loadedConfig(int phrase, int coins, int number, int rateUs) {
        MyApp myApp = app();
        myApp.JSONConfigSuccess = true;
        myApp.JSONPhrasesSuccess = true;
        myApp.percentShowPhrase = phrase;
        myApp.percentShowCoins = coins;
        myApp.percentShowNumber = number;
        myApp.percentShowRateUs = rateUs;
        myApp.dailySpins = 5;
        myApp.numberCoinsGiven = 50;
    }

    /** Starts MainActivity as Splash does, with the English phrases, and lets it settle. */
    public static ActivityController<MainActivity> startMainController() throws Exception {
        Intent intent = new Intent(app(), MainActivity.class);
        intent.putExtra("jsonObject", new org.json.JSONObject(config("Clairvoyanceen")).getJSONObject("phrases").toString());
        return startMainController(intent);
    }

    /** Starts MainActivity from this intent and lets it settle. */
    public static ActivityController<MainActivity> startMainController(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(100);
        return controller;
    }

    public static MainActivity startMain() throws Exception {
        return startMainController().get();
    }

    /** The dialog with this tag that is showing anywhere in the activity, or null. */
    public static DialogFragment dialog(MainActivity activity, String tag) {
        return find(activity.getSupportFragmentManager(), tag);
    }

    private static DialogFragment find(FragmentManager manager, String tag) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && tag.equals(fragment.getTag())
                    && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (DialogFragment) fragment;
            }
            DialogFragment child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), tag) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
