/*
 * Shows one phrase in the common message dialog. The text comes from a static field of
 * HomeSpinFragment, read when the view is created, so that field must be set before the dialog is
 * shown.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravaria.clairvoyancecrystalball.HomeSpinFragment;
import com.bravaria.clairvoyancecrystalball.R;

/**
 * Shows the phrase that HomeSpinFragment chose for this reading.
 */
public class DialogPhraseFragment extends MessageDialog {

    public DialogPhraseFragment() {
        super(R.layout.fragment_dialog_phrase);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(layoutInflater, container, savedInstanceState);

        TextView tvPhrase = view.findViewById(R.id.tv_phrase);
        // Read only once: changing the static field while the dialog is open does not change the
        // text.
        tvPhrase.setText(HomeSpinFragment.PhraseToDisplay);

        return view;
    }
}
