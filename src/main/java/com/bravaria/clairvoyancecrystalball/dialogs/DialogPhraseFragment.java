package com.bravaria.clairvoyancecrystalball.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravaria.clairvoyancecrystalball.HomeSpinFragment;
import com.bravaria.clairvoyancecrystalball.R;

import java.util.Objects;

/**
 * Shows the phrase that HomeSpinFragment chose for this reading.
 */
public class DialogPhraseFragment extends DialogFragment {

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
        View view = layoutInflater.inflate(R.layout.fragment_dialog_phrase, container, false);

        //transparent background
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        getDialog().setCanceledOnTouchOutside(false);

        TextView tvPhrase = view.findViewById(R.id.tv_phrase);
        tvPhrase.setText(HomeSpinFragment.PhraseToDisplay);

        Button ButtonOkay = view.findViewById(R.id.btn_okay);
        ButtonOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Objects.requireNonNull(getDialog()).dismiss();
            }
        });

        return view;
    }
}
