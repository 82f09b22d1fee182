package com.bravaria.clairvoyancecrystalball.classes;

/** Ends the love spell when its alarm fires. */
public class AlertReceiverLove extends AlertReceiver {

    public AlertReceiverLove() {
        super("Love");
    }
}
