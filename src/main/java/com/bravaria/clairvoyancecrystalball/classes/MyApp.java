package com.bravaria.clairvoyancecrystalball.classes;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.parse.Parse;
import com.bravaria.clairvoyancecrystalball.R;

/**
 * The application. Splash fills the settings and the load flags from the Parse config, and the
 * screens read them here. It initializes Parse and creates the channel that the spells post to.
 */
public class MyApp extends Application {

    public boolean JSONConfigSuccess, JSONPhrasesSuccess;
    public int percentAdAfterSplash, percentAdBackPressed, percentShowPhrase, percentShowCoins,
            percentShowNumber, percentShowRateUs, dailySpins, numberCoinsGiven;
    public String StringApp;

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel("channel1",
                    getString(R.string.channel1_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel1);
        }
    }
}
