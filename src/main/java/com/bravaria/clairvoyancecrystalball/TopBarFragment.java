/*
 * Shows the coin and reading counters at the top of the screen, read from the "Values" preferences
 * when the view is created. Opens the settings dialog or the free-reading dialog as children of
 * this fragment. Other code changes a counter through the two update methods. Each writes the new
 * total to preferences first and then to its TextView, so the stored and the shown value match.
 * Those methods use fields set in onCreateView, so they only work once the view exists.
 */
package com.bravaria.clairvoyancecrystalball;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravaria.clairvoyancecrystalball.dialogs.DialogMenuFragment;
import com.bravaria.clairvoyancecrystalball.dialogs.DialogRewardedReadingsLoad;

/**
 * The top bar: the coins and the readings left, kept in the "Values" preferences as
 * CoinsRemaining and SpinsRemaining, with the settings and the free-reading buttons.
 */
public class TopBarFragment extends Fragment {

    private TextView tv_coins, tv_readings;
    /**
     * Set in onCreateView. The update methods dereference it and the two text views, so calling
     * them earlier throws NullPointerException.
     */
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_bar, container, false);

        sp = requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE);
        tv_coins = view.findViewById(R.id.tv_top_coins);
        tv_readings = view.findViewById(R.id.tv_top_readings);
        // A key that was never written shows as 0.
        tv_coins.setText(String.valueOf(sp.getInt("CoinsRemaining", 0)));
        tv_readings.setText(String.valueOf(sp.getInt("SpinsRemaining", 0)));

        Button btnSettings = view.findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using the child fragment manager makes the dialog belong to this fragment rather
                // than directly to the activity.
                new DialogMenuFragment().show(getChildFragmentManager(), "DialogMenuFragment");
            }
        });

        Button btnFreeReading = view.findViewById(R.id.btn_free_reading);
        btnFreeReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogRewardedReadingsLoad().show(getChildFragmentManager(), "DialogRewardedReadingsLoad");
            }
        });

        return view;
    }

    /** Stores and shows the new total of coins. */
    public void updateCoins(int coins) {
        // apply() writes to disk in the background, but a later getInt on the same preferences
        // already returns the new total.
        sp.edit().putInt("CoinsRemaining", coins).apply();
        tv_coins.setText(String.valueOf(coins));
    }

    /** Stores and shows the new total of readings. */
    public void updateSpins(int spins) {
        sp.edit().putInt("SpinsRemaining", spins).apply();
        tv_readings.setText(String.valueOf(spins));
    }
}
