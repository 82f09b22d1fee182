package com.parse;

/** Lets a test forget the Parse set-up of the application that the test before it had. */
public final class ParseReset {

    private ParseReset() {
    }

    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
