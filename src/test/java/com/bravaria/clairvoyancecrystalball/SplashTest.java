/*
 * Checks Splash, the launch activity that reads settings and phrases from a Parse config and then
 * opens MainActivity. Here the config comes from a local MockWebServer. serve binds that server to
 * the host and port of the app's parse_server_url and answers only the config request. runSplash
 * sets the device language, starts Splash and waits until the config flags reach the state the
 * test names. It then checks that MainActivity is opened exactly once. tearDown restores the
 * default locale and shuts the server down.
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

import com.bravaria.clairvoyancecrystalball.classes.MyApp;
import com.bravaria.clairvoyancecrystalball.classes.Splash;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.URI;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The start: Splash reads the settings and the phrases from the Parse config and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * One server for each test; serve starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The locale before the test, restored afterwards because runSplash changes the JVM default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        TestHost.registerMusic();
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        server.shutdown();
        TestHost.tearDown();
    }

    /** Serves the Parse config at the URL that the app's setting names, with the settings given. */
    private void serveConfig(String settings) throws Exception {
        JSONObject params = new JSONObject();
        // Each of the four phrase languages is copied from the shipped config file.
        for (String language : new String[] {"en", "es", "pt", "fr"}) {
            params.put("Clairvoyance" + language, TestHost.config("Clairvoyance" + language));
        }
        // The settings text goes in as given, so a test can pass malformed JSON.
        params.put("ConfigClairyoyance", settings);
        serve(params);
    }

    /** Serves these Parse config values at the URL that the app's setting names. */
    private void serve(JSONObject params) throws Exception {
        // A Parse config response wraps the values in a params object.
        final String body = new JSONObject().put("params", params).toString();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only a config request that carries the application id clairvoyance is answered;
                // any other request gets a 404 with a Parse error body, so a wrong path or id
                // shows up as a failed load.
                if (request.getPath().equals("/parse/config") && "clairvoyance".equals(request.getHeader("X-Parse-Application-Id"))) {
                    return new MockResponse().setBody(body);
                }
                return new MockResponse().setResponseCode(404).setBody("{\"code\":101,\"error\":\"not found\"}");
            }
        });
        URI url = URI.create(TestHost.app().getString(R.string.parse_server_url));
        // Listens on the exact host and port from the app's setting, so the client needs no
        // change.
        server.start(InetAddress.getByName(url.getHost()), url.getPort());
    }

    /**
     * Runs Splash until both config answers have arrived, as the condition tells, then until it
     * opens the next screen, and returns that screen's intent.
     */
    private Intent runSplash(String language, BooleanSupplier configAnswered) throws Exception {
        Locale.setDefault(new Locale(language));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The progress bar shows while the config loads.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progressBar2).getVisibility());
        // The config answers first, as on a device, then the ad's load: Splash shows the ad by
        // chance and opens MainActivity when it closes, or opens MainActivity at once.
        TestHost.waitFor(configAnswered);
        // Advances the clock past the ad's load delay so that its result arrives.
        TestHost.idle(MobileAds.LOAD_DELAY_MILLIS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Seven more seconds pass with no second start, so Splash opens MainActivity only once.
        TestHost.idle(7000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        return next;
    }

    @Test
    public void frenchDeviceGetsSettingsAndFrenchPhrases() throws Exception {
        serveConfig(TestHost.config("ConfigClairyoyance"));

        MyApp myApp = TestHost.app();
        // With the French locale, waits until both the settings and the phrases report success.
        Intent next = runSplash("fr", () -> myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess);

        assertTrue(myApp.JSONConfigSuccess);
        assertTrue(myApp.JSONPhrasesSuccess);
        // These values are the ones in the shipped settings.
        assertEquals(30, myApp.percentAdAfterSplash);
        assertEquals(40, myApp.percentShowPhrase);
        assertEquals(95, myApp.percentShowRateUs);
        assertEquals(5, myApp.dailySpins);
        assertEquals(50, myApp.numberCoinsGiven);
        JSONObject phrases = new JSONObject(next.getStringExtra("jsonObject"));
        // Phrase "1" handed to MainActivity must equal the French config's phrase "1".
        assertEquals(new JSONObject(TestHost.config("Clairvoyancefr")).getJSONObject("phrases").getString("1"), phrases.getString("1"));
    }

    @Test
    public void unlistedLanguageGetsEnglishPhrases() throws Exception {
        serveConfig(TestHost.config("ConfigClairyoyance"));

        MyApp myApp = TestHost.app();
        // The config has no German entry, so English phrases are expected.
        Intent next = runSplash("de", () -> myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess);

        JSONObject phrases = new JSONObject(next.getStringExtra("jsonObject"));
        assertEquals(new JSONObject(TestHost.config("Clairvoyanceen")).getJSONObject("phrases").getString("1"), phrases.getString("1"));
    }

    @Test
    public void malformedSettingsOpenMainWithoutPhrasesAndReadingShowsNetworkDialog() throws Exception {
        // JSON cut off in the middle of the settings.
        serveConfig("{\"Settings\": {\"percentAdAfterSplash\": ");

        MyApp myApp = TestHost.app();
        // As after an earlier start in the same process: the malformed settings must clear it.
        myApp.JSONConfigSuccess = true;
        Intent next = runSplash("en", () -> !myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess);

        // Without valid settings, no phrases are passed on.
        assertFalse(next.hasExtra("jsonObject"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestHost.idle(1000);
        // Tapping the adivino view without phrases shows the network dialog.
        main.findViewById(R.id.adivino).performClick();
        TestHost.idle(100);
        assertNotNull(TestHost.dialog(main, "DialogNetwork"));
    }

    @Test
    public void configWithoutTheLanguageOrSettingsOpensMainWithoutPhrases() throws Exception {
        // The config holds only English phrases and no settings, while the device language is es.
        serve(new JSONObject().put("Clairvoyanceen", TestHost.config("Clairvoyanceen")));

        MyApp myApp = TestHost.app();
        // Both flags start out true, so the wait proves that both are cleared.
        myApp.JSONConfigSuccess = true;
        myApp.JSONPhrasesSuccess = true;
        Intent next = runSplash("es", () -> !myApp.JSONConfigSuccess && !myApp.JSONPhrasesSuccess);

        assertFalse(next.hasExtra("jsonObject"));
    }

    @Test
    public void adLoadedAfterTheFallbackOpensNothingMore() throws Exception {
        serveConfig(TestHost.config("ConfigClairyoyance"));
        // The ad fills only after 9000 ms, later than the 7 s wait after which MainActivity is
        // expected.
        MobileAds.setLoads(9000, true);

        MyApp myApp = TestHost.app();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        TestHost.waitFor(() -> myApp.JSONConfigSuccess && myApp.JSONPhrasesSuccess);
        TestHost.idle(7000);
        assertNotNull(shadowOf(splash).getNextStartedActivity());

        // The ad fills at 9 s, and no second start follows.
        TestHost.idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
