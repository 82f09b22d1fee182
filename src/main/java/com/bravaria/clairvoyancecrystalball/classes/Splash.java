/*
 * Runs the launch screen. It picks a supported language code, fetches two Parse Config values in
 * the background, loads an interstitial ad and then opens MainActivity. The phrases callback keeps
 * the "phrases" object for that language. The settings callback copies ad and reward percentages
 * into the shared MyApp instance, where showAd and other screens read them. Whichever comes first,
 * the ad finishing its load or a 7-second timer, calls showAd, which rolls a random number against
 * those percentages to either show the ad or go straight on. The config fetches race with that
 * call, so showAd uses whatever MyApp holds at that moment.
 */
package com.bravaria.clairvoyancecrystalball.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.bravaria.clairvoyancecrystalball.MainActivity;
import com.bravaria.clairvoyancecrystalball.R;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    String settingsJSON;
    String stringsJSON;
    /**
     * Holds only the "phrases" object for the device language, which reaches MainActivity as the
     * "jsonObject" string extra.
     */
    public JSONObject settingsJSONObject;
    public JSONObject stringsJSONObject;
    ProgressBar progressBar;
    /**
     * Static so other classes can read it; after onCreate it is one of "en", "es", "pt" or "fr".
     */
    public static String LanguageDevice;
    MyApp myApp;
    private InterstitialAd interstitialAd;
    /**
     * Created with the activity on the main thread; it runs the 7-second fallback, and onAdLoaded
     * and onDestroy clear it.
     */
    Handler handler = new Handler();
    // Set once showAd has run or Splash is destroyed, so a later ad load opens nothing.
    private boolean movedOn;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        myApp = (MyApp) getApplicationContext();

        progressBar = findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.VISIBLE);

        //Language - "en" or "es" or "pt" or "fr"
        LanguageDevice = Locale.getDefault().getLanguage();
        // Any other language falls back to English, e.g. "de" becomes "en". The code is appended
        // to the Config key, so "es" reads "Clairvoyancees".
        if(!LanguageDevice.equals("en") && !LanguageDevice.equals("es") && !LanguageDevice.equals("pt") && !LanguageDevice.equals("fr")){
            LanguageDevice = "en";
        }

        // Tell the Parse server to return the Config
        ParseConfig.getInBackground(new ConfigCallback() {
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {

                    // A missing key yields the "" default, which the parse below rejects.
                    stringsJSON = config.getString("Clairvoyance"+LanguageDevice, "");

                    Log.e("stringsJSON", stringsJSON);

                    try {
                        // Only the "phrases" object is kept. A missing key (read as ""), a
                        // malformed string or a missing "phrases" key goes to the catch and marks
                        // the phrases as failed.
                        stringsJSONObject = new JSONObject(stringsJSON).getJSONObject("phrases");
                        myApp.JSONPhrasesSuccess = true;
                    } catch (JSONException ex2) {
                        ex2.printStackTrace();
                        myApp.JSONPhrasesSuccess = false;
                        Log.d("JSONException ex", "JSONException exJSON IS "+myApp.JSONPhrasesSuccess);
                    }

                } else {
                    myApp.JSONPhrasesSuccess = false;
                    Log.d("JSONTimeOut", "RESULTADO FINAL = " + myApp.JSONPhrasesSuccess + "PARSE TIME OUT");
                }
            }
        });

        // Tell the Parse server to return the Config
        ParseConfig.getInBackground(new ConfigCallback() {
            // A second, independent fetch whose callback may arrive before or after the phrases
            // one.
            public void done(ParseConfig config, ParseException e) {
                if (e == null) {

                    settingsJSON = config.getString("ConfigClairyoyance", "");

                    Log.e("SettingsJSON", settingsJSON);

                    try {
                        // Success is flagged before the eight ints are read, so a missing int
                        // throws into the catch, which resets the flag. Any ints read before it
                        // keep their new values.
                        settingsJSONObject = new JSONObject(settingsJSON).getJSONObject("Settings");
                        myApp.JSONConfigSuccess = true;
                        // These values replace what MyApp held, and other screens read them, such
                        // as numberCoinsGiven in the free-coins dialog.
                        myApp.percentAdAfterSplash = settingsJSONObject.getInt("percentAdAfterSplash");
                        myApp.percentAdBackPressed = settingsJSONObject.getInt("percentAdBackPressed");
                        myApp.percentShowPhrase = settingsJSONObject.getInt("percentShowPhrase");
                        myApp.percentShowCoins = settingsJSONObject.getInt("percentShowCoins");
                        myApp.percentShowNumber = settingsJSONObject.getInt("percentShowNumber");
                        myApp.percentShowRateUs = settingsJSONObject.getInt("percentShowRateUs");
                        myApp.dailySpins = settingsJSONObject.getInt("dailySpins");
                        myApp.numberCoinsGiven = settingsJSONObject.getInt("numberCoinsGiven");

                    } catch (JSONException ex2) {
                        ex2.printStackTrace();
                        myApp.JSONConfigSuccess = false;
                        Log.d("JSONException ex", "JSONException exJSON IS "+myApp.JSONPhrasesSuccess);
                    }

                } else {
                    // A failed fetch only clears the flag and leaves the other MyApp values as
                    // they were.
                    myApp.JSONConfigSuccess = false;
                    Log.d("JSONTimeOut", "RESULTADO FINAL = " + myApp.JSONPhrasesSuccess + "PARSE TIME OUT");
                }
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Starts the fallback before the listener is attached, so Splash moves on even if no ad
        // ever loads.
        timerAd();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reached only after showAd displayed the ad and the user closed it.
                Intent i = new Intent(Splash.this, MainActivity.class);
                // The phrases are passed on only if the settings fetch also succeeded; otherwise
                // MainActivity gets no "jsonObject" extra.
                if (myApp.JSONConfigSuccess && stringsJSONObject != null)
                    i.putExtra("jsonObject", stringsJSONObject.toString());
                startActivity(i);
            }

            @Override
            public void onAdLoaded() {
                // Cancels the pending 7-second fallback so it does not call showAd a second time
                // after the loaded ad. An ad that loads after the fallback ran shows nothing.
                handler.removeCallbacksAndMessages(null);
                if (!movedOn)
                    showAd();
            }
        });
    }

    private void showAd() {
        // Set first so that a late onAdLoaded, arriving after the timer's call, shows nothing.
        movedOn = true;
        Random random = new Random();
        // nextInt(100) gives 0 to 99, and the test needs 1 to percentAdAfterSplash. For example,
        // 30 leaves rolls 1 to 30, a 30 in 100 chance, and a roll of 0 never shows the ad.
        int valorAleatorio = random.nextInt(100);

        if (myApp.JSONConfigSuccess && valorAleatorio > 0 && valorAleatorio <= myApp.percentAdAfterSplash && interstitialAd.isLoaded()){
            interstitialAd.show();
        }else if (!myApp.JSONConfigSuccess && valorAleatorio > 0 && valorAleatorio <= 15 && interstitialAd.isLoaded()){
            interstitialAd.show();
        }else{
            // The same hand-off as onAdClosed, used when no ad is shown.
            Intent i = new Intent(Splash.this, MainActivity.class);
            if (myApp.JSONConfigSuccess && stringsJSONObject != null)
                i.putExtra("jsonObject", stringsJSONObject.toString());
            startActivity(i);
        }
    }

    public void timerAd() {

        // 7000 ms is the longest Splash waits for the ad before showAd runs anyway.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        }, 7000);

    }

    @Override
    protected void onDestroy() {
        // A Splash that is gone (rotated or closed) no longer moves on.
        handler.removeCallbacksAndMessages(null);
        movedOn = true;
        super.onDestroy();
    }
}
