package com.bravaria.clairvoyancecrystalball.classes;

/** Ends the money spell when its alarm fires. */
public class AlertReceiverMoney extends AlertReceiver {

    public AlertReceiverMoney() {
        super("Money");
    }
}
