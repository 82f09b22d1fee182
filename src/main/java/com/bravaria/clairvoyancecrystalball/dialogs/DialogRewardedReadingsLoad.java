/*
 * Loads a rewarded ad when its view is created, shows it once it has loaded, and grants one extra
 * reading if the user earns the reward. onCreateView reads the stored reading count, works out
 * that count plus one, and starts the load. The load callback calls showAd, whose callbacks send
 * the new count to the host activity through the listener set in onAttach and then dismiss this
 * dialog. The abandon flag, set in onDetach, keeps the load callbacks from showing the ad or
 * dismissing once the fragment has left its activity. mustBeRewarded decides on close whether the
 * success dialog follows.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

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

import java.util.Objects;

public class DialogRewardedReadingsLoad extends DialogFragment {
    private Button btn_Continue;
    private boolean viewAdClicked = false;
    /**
     * Stays false unless onUserEarnedReward runs before the ad closes; onRewardedAdClosed reads it
     * to choose between opening the success dialog and a plain dismiss.
     */
    private boolean mustBeRewarded = false;
    /**
     * oldreadings is the SpinsRemaining value at view creation, and newreadings is that plus one,
     * e.g. 4 stored gives 5; newreadings is the value the reward passes on.
     */
    private Integer oldreadings, newreadings;
    /**
     * Set true in onDetach and never reset, so after detaching the load callbacks neither show the
     * ad nor touch the dialog.
     */
    private Boolean abandon = false;
    /**
     * Cast from the host activity in onAttach and cleared in onDetach; it receives the new reading
     * count when the reward is earned.
     */
    private DialogFreeDailySpinsFragment.FragmentFreeSpinsListener listenerFreeSpins;


    //Rewarded ad
    private RewardedAd rewardedAd;


    @Override
    public void onStart() {
        super.onStart();

        // The dialog takes 90% of the screen width, e.g. 1080 px gives 972 px with the fraction
        // truncated by the cast, and only as much height as its content needs.
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.90);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_ad_reading, container, false);

        //transparent background
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // Taps outside the dialog do not close it while the ad loads.
        getDialog().setCanceledOnTouchOutside(false);


        btn_Continue = view.findViewById(R.id.btn_continue);

        rewardedAd = new RewardedAd(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // A missing SpinsRemaining key reads as 0, so the reward then reports 1.
        SharedPreferences preferences = getActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        oldreadings = preferences.getInt("SpinsRemaining", 0);

        newreadings = oldreadings + 1;

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded; show it unless the dialog was detached.
                if (!abandon) {

                    showAd();
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
                Toast.makeText(Parse.getApplicationContext(), "Ad Failed to load, try again later please.", Toast.LENGTH_SHORT).show();
                // The toast uses the application context, so it still shows after this dialog is
                // gone. A dialog that is already gone has nothing to dismiss.
                if (!abandon) {
                    Objects.requireNonNull(getDialog()).dismiss();
                }
            }
        };

        // The load is asynchronous: the call returns at once and the view is shown while the ad
        // loads, and one of the two callbacks above runs later.
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);



        // Lets the user close without waiting for the ad; once the dismissed fragment detaches,
        // abandon keeps a late load result from acting.
        btn_Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Objects.requireNonNull(getDialog()).dismiss();
            }
        });




        return view;
    }

    /**
     * Shows the ad only if it has finished loading; otherwise it logs and the dialog stays open.
     * If a reward was earned, closing the ad opens the success dialog. Any other close, or a
     * failure to show, just dismisses.
     */
    public void showAd() {
        if (rewardedAd.isLoaded()) {
            FragmentActivity activityContext = getActivity();
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.

                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    if (mustBeRewarded) {
                        Objects.requireNonNull(getDialog()).dismiss();

                        // Shown through the activity's fragment manager, so it does not depend on
                        // this dialog, which is dismissed just above.
                        new DialogRewardedReadingsSuccess().show(getActivity().getSupportFragmentManager().beginTransaction(), "DialogRewardedReadingsSuccess");


                    }
                    else{
                        Objects.requireNonNull(getDialog()).dismiss();

                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward: grant one extra reading
                    mustBeRewarded = true;
                    // Sends the count computed in onCreateView, so it is the stored value at that
                    // time plus one, not a fresh read.
                    listenerFreeSpins.onInputFreeDailySpins(newreadings);

                }


                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display.
                    Objects.requireNonNull(getDialog()).dismiss();


                }
            };
            rewardedAd.show(activityContext, adCallback);
        } else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }




    //LISTENER
    //Daily Spin Listener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // An activity that does not implement the listener fails here at once, so the reward step
        // has a listener while the fragment is attached.
        if (context instanceof DialogFreeDailySpinsFragment.FragmentFreeSpinsListener) {


            listenerFreeSpins = (DialogFreeDailySpinsFragment.FragmentFreeSpinsListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement listener of dialogfreedailyspins in mainactivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        abandon = true;

        //Daily Spins
        listenerFreeSpins = null;
    }


    public interface FragmentFreeSpinsListener {
        void onInputFreeDailySpins(Integer input);
    }
}
