package com.bravaria.clairvoyancecrystalball.dialogs;

import com.bravaria.clairvoyancecrystalball.R;

/**
 * Shown when the settings or the phrases could not be loaded from the server.
 */
public class DialogNetwork extends MessageDialog {

    public DialogNetwork() {
        super(R.layout.fragment_dialog_network);
    }
}
