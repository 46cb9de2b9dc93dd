// Stand-in for FastBle's com.clj.fastble.data.BleDevice (Jasonchenlijian/FastBle): a scanned BLE device.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice mDevice;
    private final String mName;

    public BleDevice(BluetoothDevice device) {
        this(device, null);
    }

    public BleDevice(BluetoothDevice device, String name) {
        mDevice = device;
        mName = name;
    }

    public String getName() {
        // A constructor name wins and a SecurityException gives null here; FastBle just returns
        // the BluetoothDevice's name.
        if (mName != null || mDevice == null) return mName;
        try {
            return mDevice.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getMac() {
        return mDevice != null ? mDevice.getAddress() : null;
    }

    public String getKey() {
        return getName() + getMac();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    @Override
    public String toString() {
        return "BleDevice(" + getName() + ", " + getMac() + ")";
    }
}
