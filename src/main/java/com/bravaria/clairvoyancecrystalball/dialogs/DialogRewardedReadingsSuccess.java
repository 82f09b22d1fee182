/*
 * Shows a fixed confirmation after a rewarded reading is granted. It sizes itself to 90% of the
 * screen width in onStart, uses a transparent window background so the layout's own shape shows,
 * ignores taps outside, and closes with its button.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;

public class DialogRewardedReadingsSuccess extends DialogFragment {

    private Button btn_Continue;

    @Override
    public void onStart() {
        super.onStart();

        // For example, a 720 px wide screen gives 648 px; the height wraps the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.90);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(width, height);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_dialog_ad_reading_success, container, false);

        //transparent background
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // Outside taps are ignored, so an accidental touch does not hide the confirmation.
        getDialog().setCanceledOnTouchOutside(false);


        btn_Continue = view.findViewById(R.id.btn_okay4);



        btn_Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Objects.requireNonNull(getDialog()).dismiss();
            }
        });


        return view;
    }
}
