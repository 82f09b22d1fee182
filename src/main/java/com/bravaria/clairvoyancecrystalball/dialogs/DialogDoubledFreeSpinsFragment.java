/*
 * Shows a confirmation dialog built from its own layout, with one button that only dismisses it.
 * onStart sets the size because the dialog window exists by then: 90% of the screen width (e.g.
 * 1440 px gives 1296 px) and content height. onCreateView makes the window background transparent.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;

public class DialogDoubledFreeSpinsFragment extends DialogFragment {

    private Button btn_Continue;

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

        View v = inflater.inflate(R.layout.fragment_dialog_free_daily_spins_doubled,container,false);
        Objects.requireNonNull(getDialog()).getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Only outside taps are blocked; the back key can still cancel, since setCancelable is
        // left unchanged.
        getDialog().setCanceledOnTouchOutside(false);

        btn_Continue = v.findViewById(R.id.btn_okay4);

        btn_Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        return v;
    }

}
