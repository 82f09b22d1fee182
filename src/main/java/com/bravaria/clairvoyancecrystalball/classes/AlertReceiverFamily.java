package com.bravaria.clairvoyancecrystalball.classes;

/** Ends the family spell when its alarm fires. */
public class AlertReceiverFamily extends AlertReceiver {

    public AlertReceiverFamily() {
        super("Family");
    }
}
