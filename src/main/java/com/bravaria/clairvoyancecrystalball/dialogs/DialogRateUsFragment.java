package com.bravaria.clairvoyancecrystalball.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;

/**
 * Asks for a rating. Rate records hasRated in "Values", opens the app's store page and thanks
 * the user; Later just closes.
 */
public class DialogRateUsFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();

        // The dialog spans 90% of the screen width. Its height follows the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.90);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_dialog_rate_us, container, false);

        //transparent background
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        getDialog().setCanceledOnTouchOutside(false);

        Button btnRateNow = view.findViewById(R.id.btn_rate_now);
        btnRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().getSharedPreferences("Values", Context.MODE_PRIVATE).edit()
                        .putBoolean("hasRated", true)
                        .apply();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName())));
                Objects.requireNonNull(getDialog()).dismiss();
                new DialogThankYou().show(requireActivity().getSupportFragmentManager(), "DialogThankYou");
            }
        });

        Button btnLater = view.findViewById(R.id.btn_later);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        return view;
    }
}
