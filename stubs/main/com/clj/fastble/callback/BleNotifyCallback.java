// Stand-in for FastBle's com.clj.fastble.callback.BleNotifyCallback; onDescriptorWrite is the member of the
// modified FastBle the app was built with (the written CCC descriptor value, 0100 = notifications on).
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);

    public void onDescriptorWrite(byte[] value) {
    }
}
