// Stand-in for Kongzue DialogV3 (not served by the registry): only the members this app calls.
package com.kongzue.dialog.v3;

public class Notification {
    public enum Mode {
        FLOATING_WINDOW
    }

    public static Mode mode = Mode.FLOATING_WINDOW;
}
