/*
 * Maps a contact record to and from a fixed 256-byte PATCH block: a 20-byte phone, a 150-byte
 * address, a 64-byte email and 22 reserved bytes, each text field zero-padded. parse consumes all
 * 256 bytes from the caller's buffer. toBytes writes the three text fields and leaves the reserved
 * tail as zeros. For any other type nothing is read or written, and the size is zero.
 */
package com.fentatec.animal.models.ble;

import com.fentatec.animal.utils.ByteConverter;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//Contact(普通联系人)
public class PContact implements Parsable, Serializable {

    private String phone;
    private String address = "";
    private String email = "";

    @Override
    public boolean parse(int type, ByteBuffer buffer) {
        if (type == Parsable.PATCH) {
            // Reads fixed widths in wire order; the buffer must have at least 256 bytes left, or
            // get throws BufferUnderflowException.
            byte[] phoneBytes = new byte[20];
            buffer.get(phoneBytes);
            this.phone = ByteConverter.bytesToString(phoneBytes);

            byte[] addressBytes = new byte[50 * 3];
            buffer.get(addressBytes);
            this.address = ByteConverter.bytesToString(addressBytes);

            byte[] emailBytes = new byte[64];
            buffer.get(emailBytes);
            this.email = ByteConverter.bytesToString(emailBytes);

            // Skips the reserved bytes so the buffer ends up positioned just after this record.
            byte[] reserve = new byte[22];
            buffer.get(reserve);
        }

        return true;
    }

    @Override
    public byte[] toBytes(int type) {
        // Each field goes through its own fixed-size buffer, so shorter text is padded with zeros.
        // Text whose default-charset encoding is longer than the field throws
        // BufferOverflowException. phone starts as null, so it must be set before this runs.
        ByteBuffer allocate = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder());
        if (type == Parsable.PATCH) {
            ByteBuffer phoneBuf = ByteBuffer.allocate(20).order(ByteOrder.nativeOrder());
            phoneBuf.put(this.phone.getBytes());
            allocate.put(phoneBuf.array());

            ByteBuffer addrBuf = ByteBuffer.allocate(50 * 3).order(ByteOrder.nativeOrder());
            addrBuf.put(this.address.getBytes());
            allocate.put(addrBuf.array());

            ByteBuffer emailBuf = ByteBuffer.allocate(64).order(ByteOrder.nativeOrder());
            emailBuf.put(this.email.getBytes());
            allocate.put(emailBuf.array());
        }

        return allocate.array();
    }

    @Override
    public int bytes(int type) {
        if (type == Parsable.PATCH) {
            return 20 + 50 * 3 + 64 + 22;
        }
        return 0;
    }

    public String getAddress() {
        return this.address;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "phone='" + this.phone + '\'' +
                ", address='" + this.address + '\'' +
                ", email='" + this.email + '\'' +
                '}';
    }
}
