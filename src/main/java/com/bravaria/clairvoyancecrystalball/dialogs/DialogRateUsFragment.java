/*
 * Extends the common message dialog with a rate button. That button records the rating, opens the
 * Play Store page built from this app's package name, and then swaps itself for DialogThankYou.
 * The inherited OK button stays as the way out without rating.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;

/**
 * Asks for a rating. Rate records hasRated in "Values", opens the app's store page and thanks
 * the user; Later (its OK button) just closes.
 */
public class DialogRateUsFragment extends MessageDialog {

    public DialogRateUsFragment() {
        super(R.layout.fragment_dialog_rate_us);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(layoutInflater, container, savedInstanceState);

        Button btnRateNow = view.findViewById(R.id.btn_rate_now);
        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before the store page opens, so it is kept even if the user
                // never comes back. HomeReadingTest shows that once it is set, the rate-us band
                // gives a phrase instead.
                requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit()
                        .putBoolean("hasRated", true)
                        .apply();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName())));
                Objects.requireNonNull(getDialog()).dismiss();
                // The thank-you dialog goes to the activity's fragment manager, because this
                // dialog has just been dismissed.
                new DialogThankYou().show(requireActivity().getSupportFragmentManager(), "DialogThankYou");
            }
        });

        return view;
    }
}
