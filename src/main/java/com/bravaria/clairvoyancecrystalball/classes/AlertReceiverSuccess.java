package com.bravaria.clairvoyancecrystalball.classes;

/** Ends the success spell when its alarm fires. */
public class AlertReceiverSuccess extends AlertReceiver {

    public AlertReceiverSuccess() {
        super("Success");
    }
}
