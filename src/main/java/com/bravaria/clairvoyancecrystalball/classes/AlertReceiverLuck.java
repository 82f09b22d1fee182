package com.bravaria.clairvoyancecrystalball.classes;

/** Ends the luck spell when its alarm fires. */
public class AlertReceiverLuck extends AlertReceiver {

    public AlertReceiverLuck() {
        super("Luck");
    }
}
