package com.bravaria.clairvoyancecrystalball.classes;

/** Ends the health spell when its alarm fires. */
public class AlertReceiverHealth extends AlertReceiver {

    public AlertReceiverHealth() {
        super("Health");
    }
}
