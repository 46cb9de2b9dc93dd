/*
 * Holds the dock's network error code and message as a 62-byte PATCH block: a 16-bit code followed
 * by a 60-byte zero-padded message. PDock parses this block first in its status record.
 */
package com.fentatec.animal.models.ble;

import com.fentatec.animal.utils.ByteConverter;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PDockNetErr implements Parsable, Serializable {

    private int code;
    private String msg;

    @Override
    public boolean parse(int type, ByteBuffer buffer) {
        if (type == Parsable.PATCH) {
            // getShort sign-extends, so a raw 0xFFFF yields -1, and it uses whatever byte order is
            // set on the caller's buffer.
            this.code = buffer.getShort();

            byte[] msg = new byte[60];
            buffer.get(msg);
            this.msg = ByteConverter.bytesToString(msg);
        }

        return true;
    }

    @Override
    public byte[] toBytes(int type) {
        ByteBuffer allocate = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder());
        if (type == Parsable.PATCH) {
            // msg must be non-null and at most 60 encoded bytes, or the inner put throws
            // BufferOverflowException.
            allocate.putShort((short) code);

            ByteBuffer msgBuf = ByteBuffer.allocate(60).order(ByteOrder.nativeOrder());
            msgBuf.put(msg.getBytes());
            allocate.put(msgBuf.array());
        }

        return allocate.array();
    }

    @Override
    public int bytes(int type) {
        if (type == Parsable.PATCH) {
            return 2 + 60;

        }
        return 0;
    }

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "DockNetErr{" +
                "code=" + this.code +
                ", msg='" + this.msg + '\'' +
                '}';
    }
}
