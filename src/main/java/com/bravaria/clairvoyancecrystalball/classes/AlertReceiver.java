package com.bravaria.clairvoyancecrystalball.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a spell's expiry alarm and clears that spell's flag in the "Values" preferences, so
 * that the Spells list no longer shows it.
 */
public abstract class AlertReceiver extends BroadcastReceiver {

    private final String spellName;

    AlertReceiver(String spellName) {
        this.spellName = spellName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.getSharedPreferences("Values", Context.MODE_PRIVATE).edit()
                .putBoolean(spellName, false)
                .apply();
    }
}
