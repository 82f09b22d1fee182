/*
 * Hosts the app's screens and its in-app store. onCreate places the top bar fragment, ties the
 * bottom navigation bar to the navigation graph, then builds and connects a Google Play Billing
 * client. Once connected, the eleven product IDs in productsList are queried, and their details
 * are split into two static lists: one for coin packs and one for spin packs. A completed purchase
 * is consumed and then credited by adding the product's amount to the stored CoinsRemaining or
 * SpinsRemaining value and passing the sum to the top bar, which the fragment callbacks below also
 * feed directly. Background music starts in onStart when enabled and is released in onStop.
 */
package com.bravaria.clairvoyancecrystalball;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bravaria.clairvoyancecrystalball.classes.MyApp;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogFreeCoinsFragment;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogFreeDailySpinsFragment;
import com.bravaria.clairvoyancecrystalball.spells.StoreSpellFamilyFragment;
import com.bravaria.clairvoyancecrystalball.spells.StoreSpellHealthFragment;
import com.bravaria.clairvoyancecrystalball.spells.StoreSpellLoveFragment;
import com.bravaria.clairvoyancecrystalball.spells.StoreSpellLuckFragment;
import com.bravaria.clairvoyancecrystalball.spells.StoreSpellMoneyFragment;
import com.bravaria.clairvoyancecrystalball.spells.StoreSpellSuccessFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements HomeSpinFragment.FragmentHomeListener, HomeSpinFragment.FragmentNewCoinsListener, StoreFragment.FragmentStoreSpinsListener, DialogFreeCoinsFragment.FragmentFreeCoinsListener, DialogFreeDailySpinsFragment.FragmentFreeSpinsListener, StoreSpellLoveFragment.UseCoinsListener, StoreSpellLuckFragment.UseCoinsListener, StoreSpellMoneyFragment.UseCoinsListener, StoreSpellSuccessFragment.UseCoinsListener, StoreSpellFamilyFragment.UseCoinsListener, StoreSpellHealthFragment.UseCoinsListener {

    private HomeSpinFragment homeSpinFragment;
    private TopBarFragment topBarFragment;
    private SpellsFragment spellsFragment;
    private boolean music, effects;
    public static String PhraseToDisplay;
    MyApp myApp;
    public SharedPreferences sp;
    public static SkuDetails itemInfo;
    /**
     * Filled only by getProductDetails, so both lists stay empty until a detail query succeeds;
     * being static, they can be read without a reference to this activity.
     */
    public static List<SkuDetails> skuCoinsDetailslist = new ArrayList<>();
    public static List<SkuDetails> skuSpinsDetailslist = new ArrayList<>();
    public BillingClient billingClient;
    /**
     * Product IDs sent in the detail query; buying one of them adds coins or spins only if
     * handlePurchase's switch has a case for the same string.
     */
    public List<String> productsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same Values preference file is read again in onStart and by SpellsFragment, and
        // handlePurchase takes the current coin and spin counts from it.
        sp = getSharedPreferences("Values", MODE_PRIVATE);

        topBarFragment = new TopBarFragment();
        homeSpinFragment = new HomeSpinFragment();
        spellsFragment = new SpellsFragment();
        // commit() only schedules the transaction, so it runs after setContentView below has
        // created R.id.TopContainer; topBarFragment must stay this instance, since every coin and
        // spin update is sent to it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.TopContainer, topBarFragment)
                .commit();


        // The cast throws ClassCastException unless the application class declared for the app is
        // MyApp.
        myApp = (MyApp) getApplicationContext();
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Menu items in the bottom bar switch destinations in the navigation graph held by
        // nav_host_fragment.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);

        // The listener below receives every purchase result; enablePendingPurchases lets purchases
        // that are still pending reach it too, and handlePurchase returns early for those.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

                        // A cancelled or failed purchase, or a null list, does nothing; otherwise
                        // each purchase goes to handlePurchase and one thank-you toast is shown
                        // per purchase.
                        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.thank_you_purchase), Toast.LENGTH_SHORT);
                                toast.setMargin(50, 50);
                                toast.show();
                            }
                        }

                    }
                })
                .build();

        productsList.add("coins_1_50");
        productsList.add("coins_2_300");
        productsList.add("coins_3_750");
        productsList.add("coins_4_1750");
        productsList.add("coins_5_5000");
        productsList.add("coins_6_12500");
        productsList.add("coins_7_50000");
        productsList.add("spins_1_3");
        productsList.add("spins_2_7");
        productsList.add("spins_3_15");
        productsList.add("spins_3_40");


        connectToGooglePlayBilling();
    }

    /**
     * Crediting waits for the consume result, so a failed consume adds nothing, and consuming is
     * what lets the same pack be bought again.
     */
    void handlePurchase(Purchase purchase) {
        // Consume the purchase, then credit the bought coins or spins.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    int coinsAmount = 0;
                    int spinsAmount = 0;
                    // Only the first SKU of the purchase is read; an ID with no case leaves both
                    // amounts at 0, so the totals passed on equal the stored ones. Example:
                    // coins_4_1750 with 200 stored coins gives updatedCoins 1950, while spins get
                    // +0.
                    switch (purchase.getSkus().get(0)) {
                        case "coins_1_50":
                            coinsAmount = 50;
                            break;
                        case "coins_2_300":
                            coinsAmount = 300;
                            break;
                        case "coins_3_750":
                            coinsAmount = 750;
                            break;
                        case "coins_4_1750":
                            coinsAmount = 1750;
                            break;
                        case "coins_5_5000":
                            coinsAmount = 5000;
                            break;
                        case "coins_6_12500":
                            coinsAmount = 12500;
                            break;
                        case "coins_7_50000":
                            coinsAmount = 50000;
                            break;
                        case "spins_1_3":
                            spinsAmount = 3;
                            break;
                        case "spins_2_7":
                            spinsAmount = 7;
                            break;
                        case "spins_3_15":
                            spinsAmount = 15;
                            break;
                        case "spins_3_40":
                            spinsAmount = 40;
                            break;
                    }
                    // The sums are only handed to the top bar fragment; this method writes nothing
                    // to sp itself.
                    int updatedCoins = sp.getInt("CoinsRemaining", 0) + coinsAmount;
                    topBarFragment.updateCoins(updatedCoins);
                    int updatedSpins = sp.getInt("SpinsRemaining", 0) + spinsAmount;
                    topBarFragment.updateSpins(updatedSpins);
                }
            }
        };
        // Returns at once; the listener above runs when Play reports the consume result.
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Details are requested only after a successful setup; a failed setup response neither retries
     * nor queries.
     */
    public void connectToGooglePlayBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects at once by calling this method again, with no delay or retry limit,
                // so each new successful setup queries product details again.
                connectToGooglePlayBilling();

            }
        });
    }

    /**
     * Queries all IDs as one-time (INAPP) products. Any ID containing coins goes to the coin list
     * and every other one, including all spins_ IDs, to the spin list; e.g. coins_2_300 is a coin
     * pack, spins_1_3 a spin pack.
     */
    public void getProductDetails() {
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(productsList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(skuDetailsParams,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (skuDetailsList != null)) {
                            // Clearing first keeps a repeated query, such as one after a
                            // reconnect, from adding each product twice; a failed query leaves the
                            // previous lists untouched.
                            skuCoinsDetailslist.clear();
                            skuSpinsDetailslist.clear();
                            for (SkuDetails productDetails : skuDetailsList) {

                                if (productDetails.getSku().contains("coins")) {
                                    skuCoinsDetailslist.add(productDetails);
                                } else {
                                    skuSpinsDetailslist.add(productDetails);
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * These callbacks forward the received number to the top bar unchanged, the same way
     * handlePurchase passes its new totals.
     */
    @Override
    public void onInputHomeSpins(Integer spins) {
        topBarFragment.updateSpins(spins);
    }

    @Override
    public void onInputHomeCoins(Integer n) {
        topBarFragment.updateCoins(n);
    }

    @Override
    public void onInputFreeCoins(Integer n) {
        topBarFragment.updateCoins(n);
    }

    @Override
    public void onInputFreeDailySpins(Integer n) {
        topBarFragment.updateSpins(n);
    }

    @Override
    public void onInputStoreSpin(Integer spins) {
    }

    @Override
    public void onInputSpentCoins(Integer n) {
        topBarFragment.updateCoins(n);
    }


    /**
     * Null whenever no player is allocated; play creates one lazily and stopPlayer releases and
     * clears it.
     */
    MediaPlayer player;


    /**
     * Creates the player on first use or after a release, so play after stop or completion starts
     * the track from the beginning, while play after pause resumes it.
     */
    public void play() {
        if (player == null) {
            player = MediaPlayer.create(this, R.raw.music_crystall_ball_oracle);
            // When the track ends the player is released rather than kept, so the music does not
            // loop.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    stopPlayer();
                }
            });
        }
        player.start();

    }

    public void pause(View view) {
        if (player != null) {
            player.pause();
        }

    }

    public void stop(View view) {
        stopPlayer();
    }

    /**
     * A released MediaPlayer cannot be reused, so the field is set to null for play to build a new
     * one.
     */
    public void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start so a changed musicSettings value takes effect the next time the
        // activity becomes visible; it defaults to on.
        SharedPreferences preferences = getSharedPreferences("Values", MODE_PRIVATE);
        music = preferences.getBoolean("musicSettings", true);
        if (music) {
            play();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing here stops music whenever the activity is no longer visible; onStart creates a
        // new player.
        stopPlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
