package com.bravaria.clairvoyancecrystalball.dialogs;

import com.bravaria.clairvoyancecrystalball.R;

/**
 * Thanks the user after a rating.
 */
public class DialogThankYou extends MessageDialog {

    public DialogThankYou() {
        super(R.layout.fragment_dialog_thank_you);
    }
}
