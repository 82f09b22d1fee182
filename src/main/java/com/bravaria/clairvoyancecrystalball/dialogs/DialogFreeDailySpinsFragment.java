/*
 * Shows the daily free-spin grant, picks a spin count near the configured daily amount, and
 * reports the new total to the host activity as soon as the view is built. It also offers a
 * rewarded ad that, once it pays out, reports a total with the granted spins doubled and opens the
 * doubled-spins dialog. The ad load starts in onCreateView, and the flags viewAdClicked and
 * mustBeRewarded carry state between the button handler, the load callback and the show callback.
 * onAttach must bind the host as listener before onCreateView runs, because onCreateView reports
 * to it at once.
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

public class DialogFreeDailySpinsFragment extends DialogFragment
{
    private Button ButtonOkay;
    private Button ButtonViewAd;
    private TextView tv_free_daily_spins;
    /**
     * oldSpins comes from preferences, and newSpins and newSpinsDoubled are computed once per view
     * creation from oldSpins and randomSpins.
     */
    private Integer oldSpins , newSpins , newSpinsDoubled , randomSpins , numberSpinsJson , randomNumber;

    MyApp myApp;

    /**
     * Set when the user taps the ad button, so that a load that finishes later shows the ad
     * without a second tap.
     */
    private boolean viewAdClicked = false;
    private RewardedAd rewardedAd;

    /**
     * Set only by onUserEarnedReward; onRewardedAdClosed reads it to choose between opening the
     * doubled-spins dialog and just dismissing.
     */
    private boolean mustBeRewarded = false;
    private float transparency;

    @Override
    public void onStart()
    {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Makes the dialog 90% of the screen width, for example 972 px on a 1080 px wide screen,
        // with height fitting the content.
        int width = (int) (metrics.widthPixels * 0.9);
        Objects.requireNonNull(getDialog()).getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Configuracion de la vista y el fondo

        View v = inflater.inflate(R.layout.fragment_dialog_free_daily_spins,container,false);
        // The transparent window background lets the layout's own background show, and disabling
        // touch-outside cancel means only the buttons or the ad callbacks close the dialog.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

        // The application object supplies dailySpins and JSONConfigSuccess, which are used below
        // to size the grant.
        myApp = (MyApp) Parse.getApplicationContext();

        ButtonOkay = v.findViewById(R.id.btn_okay);
        ButtonViewAd = v.findViewById(R.id.btn_okay2);
        tv_free_daily_spins = v.findViewById(R.id.tv_daily_free_speens);

        // Loading starts right away so the ad may be ready by the time the user taps the ad
        // button.
        rewardedAd = new RewardedAd(getContext(), "ca-app-pub-0000000000000000/0000000000");

        SharedPreferences prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("Values", Context.MODE_PRIVATE);
        // Defaults to 0 when no spin count has been stored yet.
        oldSpins = prefs.getInt("SpinsRemaining", 0);

        // Carga de los componentes del ad

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {

            @Override
            public void onRewardedAdLoaded() {
                // Acts only if the user already tapped while the ad was not loaded; it undoes the
                // disabled, half-transparent state that showAd set and then shows the ad.
                if (viewAdClicked)
                {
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
                // On a failed load the ad button is disabled and dimmed, while Okay stays enabled
                // so the user can still close the dialog.
                ButtonViewAd.setText(R.string.failed_to_load_ad);
                ButtonOkay.setEnabled(true);
                ButtonViewAd.setEnabled(false);
                transparency = 0.5f;
                ButtonViewAd.setAlpha(transparency);
            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        // Staff relacionado al numero de spins diarios

        Random random = new Random();
        // nextInt(3) gives 0 to 2, so randomNumber is 1, 2 or 3.
        randomNumber = 1 + random.nextInt(3);
        numberSpinsJson = myApp.dailySpins;

        // With a loaded config the grant is dailySpins minus one, equal, or plus one; for example
        // dailySpins 5 gives 4, 5 or 6. Without the config it is fixed at 6.
        if (myApp.JSONConfigSuccess && randomNumber == 1)
        {
            randomSpins = numberSpinsJson - 1;
        }

        else if (myApp.JSONConfigSuccess && randomNumber == 2)
        {
            randomSpins = numberSpinsJson;
        }

        else if (myApp.JSONConfigSuccess && randomNumber == 3)
        {
            randomSpins = numberSpinsJson + 1;
        }

        else
        {
            randomSpins = 6;
        }

        tv_free_daily_spins.setText(String.valueOf(randomSpins));

        // Obtencion de los valores de dialog free spins

        newSpins = oldSpins + randomSpins;
        // Only the granted part is doubled: oldSpins 3 and randomSpins 5 give newSpins 8 and
        // newSpinsDoubled 13. newSpins is reported to the listener straight away, so closing with
        // Okay needs no further report.
        newSpinsDoubled = oldSpins + (randomSpins * 2);

        // Envio del valor inicial al listener

        listenerFreeSpins.onInputFreeDailySpins(newSpins);

        //OnClick listener del boton de okay


        ButtonOkay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses only, because the base total was already sent to the listener in
                // onCreateView.
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        // OnClick listener del boton para ver el anuncio

        ButtonViewAd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Marks the tap so that onRewardedAdLoaded shows the ad if it is not loaded yet.
                viewAdClicked = true;
                showAd();
            }
        });

        return v;
    }

    public void showAd()
    {
        // Shows only a loaded ad; otherwise it falls through to the loading state below.
        if (rewardedAd.isLoaded())
        {
            FragmentActivity activityContext = getActivity();
            RewardedAdCallback adCallback = new RewardedAdCallback()
            {
                @Override
                public void onRewardedAdOpened() {
                }

                @Override
                public void onRewardedAdClosed()
                {
                    // The reward flag decides the outcome: if it is set, this dialog closes and
                    // the doubled-spins dialog opens; if not, for example when the ad is closed
                    // early, the dialog only closes and the base total already reported stands.
                    if (mustBeRewarded)
                    {
                        Objects.requireNonNull(getDialog()).dismiss();
                        DialogDoubledFreeSpinsFragment dialogDoubledFreeSpins = new DialogDoubledFreeSpinsFragment();
                        dialogDoubledFreeSpins.show(Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction(), "DialogDoubledFreeSpinsFragment");
                    }

                    else
                    {
                        Objects.requireNonNull(getDialog()).dismiss();
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward)
                {
                    // Sends the doubled total to the listener, so its newest value is
                    // newSpinsDoubled rather than newSpins.
                    mustBeRewarded = true;
                    listenerFreeSpins.onInputFreeDailySpins(newSpinsDoubled);
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // If the ad cannot be shown, the dialog closes with only the base total
                    // reported.
                    Objects.requireNonNull(getDialog()).dismiss(); }
            };

            rewardedAd.show(activityContext, adCallback);
        }

        else
        {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
            // Disables and dims both buttons while the ad loads, and shows a loading label.
            // onRewardedAdLoaded re-enables them because viewAdClicked is set, and
            // onRewardedAdFailedToLoad re-enables only Okay.
            ButtonViewAd.setEnabled(false);
            ButtonOkay.setEnabled(false);
            transparency = 0.5f;
            ButtonViewAd.setAlpha(transparency);
            ButtonOkay.setAlpha(transparency);
            ButtonViewAd.setText(R.string.loading_ad);
        }
    }

    //Inicializacion de la interfaz

    public interface FragmentFreeSpinsListener
    {
        /**
         * Receives the full spin total (stored spins plus the grant), not just the increment.
         */
        void onInputFreeDailySpins(Integer spins);
    }

    private FragmentFreeSpinsListener listenerFreeSpins;

    @Override
    public void onAttach(@NonNull Context activityContext)
    {
        super.onAttach(activityContext);

        // The host context must implement the listener; if it does not, attaching throws, so the
        // listener call in onCreateView always has a target.
        if (activityContext instanceof FragmentFreeSpinsListener)
        {
            listenerFreeSpins = (FragmentFreeSpinsListener)activityContext;
        }

        else
        {
            throw new RuntimeException(activityContext.toString()
                    + " must implement listener of dialogfreedailyspins in mainactivity");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clears the listener so the fragment holds no reference to the detached host.
        listenerFreeSpins = null;
    }
}
