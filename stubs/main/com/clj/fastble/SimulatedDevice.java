// Part of the FastBle stand-in (no FastBle counterpart): a device that the stand-in finds when scanning and
// talks to once connected; register one with BleManager.getInstance().addSimulatedDevice(...).
package com.clj.fastble;

public interface SimulatedDevice {

    /** Bytes the app wrote to the device's write characteristic (main thread); answer with link.notify(..). */
    void onWrite(byte[] data, Link link);

    /** Whether it is on and in range: the scan finds it and connecting succeeds only then. */
    default boolean isReachable() {
        return true;
    }

    /** Whether it takes the app's MTU request (a device may reject it). */
    default boolean acceptsMtu(int mtu) {
        return true;
    }

    /** The app connected (link usable) or the connection closed. */
    default void onConnectionChanged(boolean connected, Link link) {
    }

    interface Link {

        /** Sends bytes to the app as a notification of the notify characteristic (any thread). */
        void notify(byte[] data);

        /** Drops the connection from the device side (power off, out of range). */
        void disconnect();
    }
}
