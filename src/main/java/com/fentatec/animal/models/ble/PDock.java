/*
 * Holds the dock's status record and reads it from a PATCH buffer by calling nested parsers in a
 * fixed order. That order is the 62-byte error block, the version block and the one-byte network
 * status. Then come a type byte, a battery byte, a reserved byte and the 128-byte network-settings
 * block. The type byte holds one of the TYPE_ constants, which is4G groups, and the battery value
 * is masked to the range of the BATTERY_ levels. toBytes writes the same order back, so the nested
 * fields must be non-null before bytes or toBytes is called.
 */
package com.fentatec.animal.models.ble;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PDock implements Parsable, Serializable {

    public static final int TYPE_USB = 0x00;
    public static final int TYPE_WIFI = 0x11;
    public static final int TYPE_4G_BLE_BATTERY = 0x22;
    public static final int TYPE_4G = 0x23;
    public static final int TYPE_4G_BLE = 0x24;
    public static final int TYPE_4G_BATTERY = 0x25;


    public static final int BATTERY_EMPTY = 0x00;
    public static final int BATTERY_25 = 0x01;
    public static final int BATTERY_50 = 0x02;
    public static final int BATTERY_75 = 0x03;
    public static final int BATTERY_FULL = 0x04;
    public static final int BATTERY_CHARGING = 0x06;
    public static final int BATTERY_FULLY_CHARGED = 0x07;

    public static final int WIFI_CONNECTED = 0x01;
    public static final int WIFI_DISCONNECT = 0x00;
    public static final int HOTSPOT_CONNECTED = 0x03;
    public static final int HOTSPOT_DISCONNECT = 0x02;
    public static final int USB_CONNECTED = 0x05;
    public static final int USB_DISCONNECT = 0x04;


    private PDockNetErr netErr;
    private PDockVersion version;
    private PDockNetStatus status;
    private int type;
    private int battery;
    private PDockNet net;

    /**
     * True only for the four 4G dock types, 0x22 to 0x25; USB 0x00 and Wi-Fi 0x11 return false.
     */
    public boolean is4G() {
        return this.type == TYPE_4G_BLE_BATTERY
                || this.type == TYPE_4G
                || this.type == TYPE_4G_BLE
                || this.type == TYPE_4G_BATTERY;
    }

    @Override
    public boolean parse(int type, ByteBuffer buffer) {
        if (type == Parsable.PATCH) {
            this.netErr = new PDockNetErr();
            this.netErr.parse(type, buffer);

            this.version = new PDockVersion();
            this.version.parse(type, buffer);

            this.status = new PDockNetStatus();
            this.status.parse(type, buffer);

            // Read as a signed byte; every TYPE_ constant is below 0x80, so they compare as
            // listed.
            this.type = buffer.get();

            // Keeps only the low three bits, giving a range of 0 to 7. For example, a raw 0x0E
            // becomes 0x06, BATTERY_CHARGING, and the upper bits are dropped.
            this.battery = buffer.get() & 0b111;

            // reserved byte
            buffer.get();

            this.net = new PDockNet();
            // Its return value is discarded; this parse reports true in every case.
            this.net.parse(type, buffer);
        }

        return true;
    }

    @Override
    public byte[] toBytes(int type) {
        ByteBuffer allocate = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder());
        if (type == Parsable.PATCH) {
            allocate.put(this.netErr.toBytes(type));
            allocate.put(this.version.toBytes(type));
            allocate.put(this.status.toBytes(type));
            allocate.put((byte) this.type);
            // Two zero bytes fill the battery and reserved positions, which keeps the network
            // block at the offset parse reads it from.
            allocate.put(new byte[2]);
            allocate.put(this.net.toBytes(type));
        }

        return allocate.array();
    }

    public static PDock test() {
        return new PDock();
    }

    @Override
    public int bytes(int type) {
        if (type == Parsable.PATCH) {
            // The 4 covers the status, type, battery and reserved bytes. This throws
            // NullPointerException if netErr, version or net is unset, as on a PDock from test().
            return this.netErr.bytes(type) + this.version.bytes(type) + 4 + this.net.bytes(type);
        }
        return 0;
    }

    public int getBattery() {
        return this.battery;
    }

    public PDockNet getNet() {
        return this.net;
    }

    public PDockNetErr getNetErr() {
        return this.netErr;
    }

    public PDockNetStatus getStatus() {
        return this.status;
    }

    public int getType() {
        return this.type;
    }

    public PDockVersion getVersion() {
        return this.version;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setNet(PDockNet net) {
        this.net = net;
    }

    public void setNetErr(PDockNetErr netErr) {
        this.netErr = netErr;
    }

    public void setStatus(PDockNetStatus status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(PDockVersion version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "Dock{netErr=" + this.netErr + ", version=" + this.version + ", status=" + this.status + ", type=" + this.type + ", battery=" + this.battery + ", net=" + this.net + '}';
    }
}
