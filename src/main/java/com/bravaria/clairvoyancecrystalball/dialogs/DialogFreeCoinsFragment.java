/*
 * Shows a free-coins reward dialog. On creation it rolls a coin amount, displays it and at once
 * reports the new total, stored coins plus that amount, to the host activity through
 * FragmentFreeCoinsListener. The view-ad button loads or shows a rewarded ad. If the user earns
 * the reward, the listener receives a second total with the amount doubled, and closing the ad
 * swaps this dialog for DialogDoubledFreeCoinsFragment. The listener comes from onAttach, so the
 * host must implement it. This class only reads the stored count and never writes it.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.parse.Parse;
import com.bravaria.clairvoyancecrystalball.R;
import com.bravaria.clairvoyancecrystalball.classes.MyApp;

import java.util.Objects;
import java.util.Random;

public class DialogFreeCoinsFragment extends DialogFragment {

    private Button ButtonOkay;
    private Button ButtonViewAd;
    /**
     * Records that the user asked for the ad, so an ad that finishes loading later shows itself at
     * once.
     */
    private boolean viewAdClicked = false;
    /**
     * Set by onUserEarnedReward; when the ad closes it decides whether the doubled-coins dialog
     * follows.
     */
    private boolean mustBeRewarded = false;
    private TextView tv_coins;
    private float transparency;
    private int randomNumber;
    private int randomCoins;
    private RewardedAd rewardedAd;
    /**
     * These are totals, not added amounts: newCoins and newCoinsDoubled already include oldCoins.
     */
    private Integer oldCoins, newCoins, newCoinsDoubled, numberCoinsJson;
    MyApp myApp;

    private FragmentFreeCoinsListener listenerFreeCoins;


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        double widthPercentage = 0.9;

        int dialogWidth = (int) (displayMetrics.widthPixels * widthPercentage);

        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }


    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View v = inflater.inflate(R.layout.fragment_dialog_free_coins,container,false);
        Objects.requireNonNull(getDialog()).getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().setCanceledOnTouchOutside(false);


        // The cast assumes the application context Parse holds is the app's MyApp instance.
        myApp = (MyApp) Parse.getApplicationContext();

        ButtonOkay = v.findViewById(R.id.btn_okay);

        ButtonViewAd = v.findViewById(R.id.btn_view_ad);

        tv_coins = v.findViewById(R.id.tv_coins);

        rewardedAd = new RewardedAd(getContext(), "ca-app-pub-0000000000000000/0000000002");

        // Read once here; "CoinsRemaining" defaults to 0 when it was never stored.
        SharedPreferences prefs = getActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);

        oldCoins = prefs.getInt("CoinsRemaining", 0);


        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // A load that completes before any click does nothing here; the ad waits until the
                // button calls showAd.
                if(viewAdClicked) {
                    ButtonViewAd.setAlpha(1);
                    ButtonViewAd.setEnabled(true);
                    ButtonViewAd.setText(getString(R.string.Double_Coins_Button));
                    ButtonOkay.setAlpha(1);
                    ButtonOkay.setEnabled(true);
                    showAd();
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
                ButtonViewAd.setText(R.string.failed_to_load_ad);
                // Okay is re-enabled because a click on the ad button during loading had disabled
                // it.
                ButtonOkay.setEnabled(true);
                ButtonViewAd.setEnabled(false);
                transparency = 0.5f;
                ButtonViewAd.setAlpha(transparency);
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        Random random = new Random();
        // nextInt(3) + 1 gives 1, 2 or 3 with equal chance.
        randomNumber = random.nextInt(3) + 1;


        numberCoinsJson = myApp.numberCoinsGiven;

        // With settings loaded, the amount is numberCoinsGiven minus 10, the same, or plus 10; for
        // example, 50 gives 40, 50 or 60. Without settings it is always 30.
        if (myApp.JSONConfigSuccess && randomNumber == 1){
            randomCoins = numberCoinsJson - 10;
        }else {
            if (myApp.JSONConfigSuccess && randomNumber == 2){
                randomCoins = numberCoinsJson;
            } else if (myApp.JSONConfigSuccess && randomNumber == 3){
                randomCoins = numberCoinsJson + 10;
            }else {
                randomCoins = 30;
            }
        }

        tv_coins.setText(String.valueOf(randomCoins));

        // For example, 100 stored and 40 rolled give newCoins 140 and newCoinsDoubled 180.
        newCoins = oldCoins + randomCoins;

        newCoinsDoubled = oldCoins + (randomCoins * 2);

        // Reported before any button is pressed, so closing with Okay already keeps the single
        // amount.
        listenerFreeCoins.onInputFreeCoins(newCoins);

        ButtonOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        ButtonViewAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewAdClicked = true;
                showAd();
            }
        });

        return v;
    }

    public void showAd(){
        // Before the load finishes this is false, and the else branch puts the dialog in a waiting
        // state instead.
        if (rewardedAd.isLoaded()) {
            FragmentActivity activityContext = getActivity();
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                }

                @Override
                public void onRewardedAdClosed() {
                    // mustBeRewarded, set by onUserEarnedReward, decides whether the doubled-coins
                    // dialog replaces this one.
                    if(mustBeRewarded){
                        getDialog().dismiss();
                        DialogDoubledFreeCoinsFragment dialog = new DialogDoubledFreeCoinsFragment();
                        // Shown through the host activity's fragment manager, since this dialog
                        // has just been dismissed.
                        dialog.show(getActivity().getSupportFragmentManager().beginTransaction(),"DialogDoubledFreeCoinsFragment");
                    }else {
                        getDialog().dismiss();
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    mustBeRewarded = true;

                    // Sends the doubled total, e.g. 180 rather than 140, so the listener receives
                    // the whole new figure and not an extra 40.
                    listenerFreeCoins.onInputFreeCoins(newCoinsDoubled);

                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // A failed show closes the dialog and leaves the single total that was already
                    // reported.
                    getDialog().dismiss();
                }
            };
            rewardedAd.show(activityContext, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
            // Both buttons are disabled and dimmed to half opacity until onRewardedAdLoaded or
            // onRewardedAdFailedToLoad changes them.
            ButtonViewAd.setEnabled(false);
            ButtonOkay.setEnabled(false);

            transparency = 0.5f;
            ButtonViewAd.setAlpha(transparency);
            ButtonOkay.setAlpha(transparency);


                ButtonViewAd.setText(R.string.loading_ad);


        }
    }

    public interface FragmentFreeCoinsListener {void onInputFreeCoins (Integer input);}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws at attach time if the host cannot receive totals, since onCreateView calls the
        // listener without a null check.
        if (context instanceof FragmentFreeCoinsListener) {
            listenerFreeCoins= (FragmentFreeCoinsListener) context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement Correc Listener Here");
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host it has left.
        listenerFreeCoins = null;
    }

}
