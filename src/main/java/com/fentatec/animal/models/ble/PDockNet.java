/*
 * Carries the dock's Wi-Fi and hotspot names and passwords. It converts them to and from a
 * 128-byte PATCH block of four zero-padded 32-byte text fields, in the order Wi-Fi name, Wi-Fi
 * password, hotspot name, hotspot password. PDock reads this block at the end of its status
 * record, and PDockConfig writes it at the start of its configuration block.
 */
package com.fentatec.animal.models.ble;

import com.fentatec.animal.utils.ByteConverter;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PDockNet implements Parsable, Serializable {
    private String wifiName;
    private String wifiPwd;
    private String hotspotName;
    private String hotspotPwd;

    @Override
    public boolean parse(int type, ByteBuffer buffer) {
        if (type == Parsable.PATCH) {
            // One 32-byte array is reused for all four reads; each read needs 32 more bytes in the
            // buffer, 128 in all.
            byte[] text = new byte[32];
            buffer.get(text);
            this.wifiName = ByteConverter.bytesToString(text);

            buffer.get(text);
            this.wifiPwd = ByteConverter.bytesToString(text);

            buffer.get(text);
            this.hotspotName = ByteConverter.bytesToString(text);

            buffer.get(text);
            this.hotspotPwd = ByteConverter.bytesToString(text);
        }
        // PDock discards this result.
        return false;
    }

    @Override
    public byte[] toBytes(int type) {
        // All four strings must be non-null. Each is encoded with the default charset and must fit
        // in 32 bytes, or put throws BufferOverflowException; shorter values leave trailing zeros.
        ByteBuffer allocate = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder());
        if (type == Parsable.PATCH) {
            ByteBuffer wifiNameBuf = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            wifiNameBuf.put(this.wifiName.getBytes());
            allocate.put(wifiNameBuf.array());

            ByteBuffer wifiPwdBuf = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            wifiPwdBuf.put(this.wifiPwd.getBytes());
            allocate.put(wifiPwdBuf.array());

            ByteBuffer hotNameBuf = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            hotNameBuf.put(this.hotspotName.getBytes());
            allocate.put(hotNameBuf.array());

            ByteBuffer hotpwdBuf = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            hotpwdBuf.put(this.hotspotPwd.getBytes());
            allocate.put(hotpwdBuf.array());
        }
        return allocate.array();
    }

    public PDockNet(String wifiName, String wifiPwd, String hotspotName, String hotspotPwd ) {
        this.wifiName = wifiName;
        this.wifiPwd = wifiPwd;
        this.hotspotName = hotspotName;
        this.hotspotPwd = hotspotPwd;
    }

    /**
     * Leaves every field null, ready for parse; toBytes needs the setters or the other constructor
     * first.
     */
    public PDockNet() {
    }

    @Override
    public int bytes(int type) {
        if (type == Parsable.PATCH) {
            // Four text fields of 32 bytes each make 128.
            return 4 * 32;
        }
        return 0;
    }

    public String getHotspotName() {
        return this.hotspotName;
    }

    public String getHotspotPwd() {
        return this.hotspotPwd;
    }

    public String getWifiName() {
        return this.wifiName;
    }

    public String getWifiPwd() {
        return this.wifiPwd;
    }

    public void setHotspotName(String hotspotName) {
        this.hotspotName = hotspotName;
    }

    public void setHotspotPwd(String hotspotPwd) {
        this.hotspotPwd = hotspotPwd;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    @Override
    public String toString() {
        return "DockNet{wifiName='" + this.wifiName + '\'' + ", wifiPwd='" + this.wifiPwd + '\'' + ", hotspotName='" + this.hotspotName + '\'' + ", hotspotPwd='" + this.hotspotPwd + '\'' + '}';
    }
}
