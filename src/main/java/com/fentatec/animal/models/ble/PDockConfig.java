/*
 * Builds the PATCH configuration block sent to a dock, laid out at fixed offsets in native byte
 * order inside a 232-byte array. It holds network credentials, the hotspot address and the user
 * id. It also holds a server address and port, a second address and port in cpsIp and cpsPort, and
 * two flags. Fields are filled through setters and only serialized, because parse reads nothing.
 */
package com.fentatec.animal.models.ble;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class PDockConfig implements Parsable, Serializable {
    private PDockNet net;
    private byte[] hotspotIp;
    private String userId;
    private String sn;

    private byte[] serverIp;
    private int serverPort;
    private boolean hotspot;
    private boolean reconnect;

    private byte[] cpsIp;
    private int cpsPort;

    @Override
    public byte[] toBytes(int type) {
        // The fixed parts take 200 bytes: 128 net, 32 user id, 12 zero, 2 flags, 22 reserved and
        // 2+2 ports. So hotspotIp, serverIp and cpsIp together may hold at most 32 bytes before
        // put overflows, and any unused tail stays zero. These arrays, net and userId must all be
        // non-null.
        ByteBuffer allocate = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder());
        if (type == Parsable.PATCH) {
            allocate.put(this.net.toBytes(type));
            allocate.put(this.hotspotIp);

            // A user id longer than 32 encoded bytes throws BufferOverflowException; a shorter one
            // is zero-padded.
            ByteBuffer userIdBuf = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            userIdBuf.put(this.userId.getBytes());
            allocate.put(userIdBuf.array());

            byte[] snBytes = new byte[12];
            allocate.put(snBytes);

            allocate.put(this.serverIp);
            // The port is cut to 16 bits in native order: 8080 becomes 0x1F90, and 65535 still
            // sends 0xFFFF although the short reads as -1.
            allocate.putShort((short) this.serverPort);

            // Each flag takes one byte, 0x01 for true and 0x00 for false.
            byte hotspotByte = (byte) (this.hotspot ? 0x01 : 0x00);
            allocate.put(hotspotByte);

            byte reconnectByte = (byte) (this.reconnect ? 0x01 : 0x00);
            allocate.put(reconnectByte);

            byte[] reserved1 = new byte[11];
            allocate.put(reserved1);
            byte[] reserved2 = new byte[11];
            allocate.put(reserved2);
            allocate.put(this.cpsIp);
            allocate.putShort((short) this.cpsPort);
        }

        return allocate.array();
    }
    @Override
    public boolean parse(int type, ByteBuffer buffer) {
        // Never consumes the buffer and reports false, so no config can be rebuilt from dock data.
        return false;
    }

    @Override
    public String toString() {
        return "PDockConfig{" +
                "net=" + net +
                ", hotspotIp=" + Arrays.toString(hotspotIp) +
                ", userId='" + userId + '\'' +
                ", sn='" + sn + '\'' +
                ", serverIp=" + Arrays.toString(serverIp) +
                ", serverPort=" + serverPort +
                ", hotspot=" + hotspot +
                ", reconnect=" + reconnect +
                ", cpsIp=" + Arrays.toString(cpsIp) +
                ", cpsPort=" + cpsPort +
                '}';
    }

    @Override
    public int bytes(int type) {
        if (type == Parsable.PATCH) {
            // A fixed size that does not depend on the IP array lengths, unlike the blocks that
            // sum their parts.
            return 232;
        }
        return 0;
    }

    public byte[] getCpsIp() {
        return cpsIp;
    }

    public int getCpsPort() {
        return cpsPort;
    }

    public byte[] getHotspotIp() {
        return hotspotIp;
    }

    public PDockNet getNet() {
        return net;
    }

    public byte[] getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getSn() {
        return sn;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isHotspot() {
        return hotspot;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public void setCpsIp(byte[] cpsIp) {
        this.cpsIp = cpsIp;
    }

    public void setCpsPort(int cpsPort) {
        this.cpsPort = cpsPort;
    }

    public void setHotspot(boolean hotspot) {
        this.hotspot = hotspot;
    }

    public void setHotspotIp(byte[] hotspotIp) {
        this.hotspotIp = hotspotIp;
    }

    public void setNet(PDockNet net) {
        this.net = net;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public void setServerIp(byte[] serverIp) {
        this.serverIp = serverIp;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
