/*
 * Only supplies the tutorial layout. Closing it is left to MessageDialog's OK button.
 */
package com.bravaria.clairvoyancecrystalball.dialogs;

import com.bravaria.clairvoyancecrystalball.R;

/**
 * Tells how a reading works.
 */
public class DialogTutorial extends MessageDialog {

    public DialogTutorial() {
        super(R.layout.fragment_dialog_tutorial);
    }
}
