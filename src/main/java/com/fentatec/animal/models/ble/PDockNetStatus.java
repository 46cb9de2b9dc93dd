/*
 * Wraps the single status byte of the dock's PATCH record, whose value is matched against the
 * listed state codes. These codes cover connecting, failing and reconnecting over hotspot, server,
 * USB, network, service and mobile links. They also cover user and serial errors, data transfer
 * and upgrading. PDock parses this byte right after the version block and writes it back in the
 * same slot.
 */
package com.fentatec.animal.models.ble;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PDockNetStatus implements Parsable, Serializable {

    public static final int IDLE = 0x00;
    public static final int HOTSPOT_CONNECTING = 0x01;
    public static final int INVALID_USER = 0x02;
    public static final int INVALID_PATCH_SN = 0x03;
    public static final int SERVER_CONNECTING = 0x04;

    /**
     * Written in decimal; it equals 0x05 and sits between SERVER_CONNECTING and the 0x14 network
     * codes.
     */
    public static final int USB_CONNECTING = 5;

    public static final int NET_CONNECT_FAILED = 0x14;
    public static final int NET_RECONNECTING = 0x15;
    public static final int NET_CONNECTED = 0x16;

    public static final int INVALID_USER_ID = 0x1E;
    public static final int INVALID_USER_DEVICE = 0x1F;
    public static final int DATA_TRANSMITTING = 0x17;
    public static final int PATCH_UPGRADING = 0x19;
    public static final int DATA_TRANSMIT_COMPLETE = 0x1C;

    public static final int SERVICE_ERR = 0x1D;

    public static final int SERVICE_CONNECTING = 0x3C;
    public static final int SERVICE_CONNECT_FAILED = 0x3D;
    public static final int SERVICE_RECONNECT = 0x3E;


    public static final int MOBILE_CONNECTING = 0x50;
    public static final int MOBILE_CONNECT_FAILED = 0x51;
    public static final int MOBILE_RECONNECT = 0x52;

    private int status;
    @Override
    public boolean parse(int type, ByteBuffer buffer) {
        if (type == Parsable.PATCH) {
            // Read as a signed byte; all listed codes are below 0x80, so they keep their values.
            this.status = buffer.get();
        }
        return true;
    }

    @Override
    public int bytes(int type) {
        if (type == Parsable.PATCH) {
            return 1;
        }
        return 0;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public byte[] toBytes(int type) {
        ByteBuffer allocate = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder());
        if (type == Parsable.PATCH) {
            // Only the low eight bits of status are sent, so a value above 255 wraps.
            allocate.put((byte) this.status);
        }

        return allocate.array();
    }

    @Override
    public String toString() {
        return "DockNetStatus{" +
                "status=" + this.status +
                '}';
    }
}
