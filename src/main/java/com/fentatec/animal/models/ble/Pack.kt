/*
 * Frames commands as byte packets and rebuilds such packets from a byte stream. A packet is a lead
 * byte, a two-byte content length, the command, the content, a checksum and an end byte.
 * Pack.bytes fills a Pack, sets its checksum from check() and writes it out with toBytes. Builder
 * buffers incoming chunks, resynchronises on PACK_LEAD, cuts out one whole frame at a time and
 * keeps only frames whose parse succeeds. Both directions use the device's native byte order for
 * the length, so sender and receiver must share it.
 */
package com.fentatec.animal.models.ble

import com.fentatec.animal.utils.b2s
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

class Pack(
    var lead: Byte = 0,
    var contentLength: Short = 0,
    var cmd: Byte = 0,
    var content: ByteArray? = null,
    var checksum: Byte = 0,
    var end: Byte = 0
) : Parsable, Serializable {

    /**
     * The checksum is the 8-bit wrapping sum of cmd and every content byte; lead, length and end
     * are not included. Example: cmd 0x80 with content 0x90 sums to 0x110, which truncates to
     * 0x10.
     */
    fun check() : Byte {
        var c = cmd
        content?.forEach {
            c = (c + it).toByte()
        }
        return c
    }

    /**
     * Reads the fields in wire order and ignores type. The buffer must hold 6 + contentLength
     * bytes, or a BufferUnderflowException is thrown. Returns false when the checksum or end byte
     * doesn't match, but the fields are still filled in.
     */
    override fun parse(type: Int, buffer: ByteBuffer): Boolean {
        lead = buffer.get()
        contentLength = buffer.short
        cmd = buffer.get()

        if (contentLength > 0) {
            content = ByteArray(contentLength.toInt())
            buffer.get(content!!)
        }

        checksum = buffer.get()
        end = buffer.get()

        return isValid && end == PACK_END
    }

    /**
     * When contentLength > 0, content must hold exactly contentLength bytes, or the written layout
     * no longer matches the size from bytes().
     */
    override fun toBytes(type: Int): ByteArray {
        val buffer = ByteBuffer.allocate(bytes(type)).order(ByteOrder.nativeOrder())

        buffer.put(lead)
        buffer.putShort(contentLength)
        buffer.put(cmd)

        if (contentLength > 0) {
            buffer.put(content!!)
        }

        buffer.put(checksum)
        buffer.put(end)

        return buffer.array()
    }

    /**
     * Six fixed bytes (lead, two length bytes, cmd, checksum, end) plus the content; for example,
     * 3 content bytes give a 9-byte frame.
     */
    override fun bytes(type: Int): Int {
        return 6 + contentLength
    }

    val isValid : Boolean
        get() = checksum == check()

    override fun toString(): String {
        return "Pack(lead=$lead, contentLength=$contentLength, cmd=$cmd, content=${content?.b2s()}, checksum=$checksum, end=$end)"
    }

    /**
     * Keeps stream bytes across append calls, since one frame may span chunks and one chunk may
     * hold several frames. Completed valid frames wait in packs until clear().
     */
    class Builder {
        private val byteQueue: Queue<Byte> = ConcurrentLinkedQueue<Byte>()
        private val packs: Queue<Pack> = ConcurrentLinkedQueue<Pack>()

        private var pack: Pack = Pack()

        fun append(bytes: ByteArray) {
            for (b in bytes) {
                byteQueue.add(b)
            }

            // Each pass either extracts one frame, drops bytes to resynchronise, or breaks to wait
            // for more input.
            while (byteQueue.isNotEmpty()) {
                var byte = byteQueue.peek() ?: break

                // Drop bytes until the lead byte of a pack is at the head
                while (byte != PACK_LEAD) {
                    byteQueue.poll()
                    byte = byteQueue.peek() ?: break
                }

                // The lead byte plus the two length bytes must be queued before the length can be
                // read.
                if (byteQueue.size < 3) break

                // The length is copied through an iterator rather than polled, so nothing leaves
                // the queue until the whole frame is known to be present.
                val lengthBuffer = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder())
                val bi = byteQueue.iterator()

                // Skips the lead byte.
                bi.next()

                repeat(lengthBuffer.capacity()) {
                    lengthBuffer.put(bi.next())
                }

                lengthBuffer.flip()

                val length = lengthBuffer.short

                // A length outside 0..CONTENT_LENGTH_MAX means this lead byte was not a real frame
                // start, so its three header bytes are dropped and the scan resumes.
                if (length < 0 || length > CONTENT_LENGTH_MAX) {
                    byteQueue.poll()
                    byteQueue.poll()
                    byteQueue.poll()
                    continue
                }

                val packLength = 6 + length

                // Example: length 4 needs 10 queued bytes; until then the partial frame stays
                // queued for the next append.
                if (byteQueue.size < packLength) break

                val array = ByteArray(packLength)

                repeat(array.size) {
                    array[it] = byteQueue.remove()
                }

                val buffer = ByteBuffer.wrap(array).order(ByteOrder.nativeOrder())

                // A frame that fails the checksum or end-byte check is discarded after its bytes
                // were consumed. A fresh Pack is made for each frame, so parsed fields never carry
                // over.
                if (pack.parse(Parsable.PATCH, buffer)) {
                    packs.add(pack)
                }
                pack = Pack()
            }
        }

        fun clear() {
            packs.clear()
        }

        /**
         * Returns the live queue iterator, so callers can remove packs as they handle them.
         */
        fun iterator() : MutableIterator<Pack> {
            return packs.iterator()
        }

        fun size() : Int {
            return packs.size
        }
    }

    companion object {
        const val SUCCESS: Byte = 1
        const val FAILED: Byte = 0

        const val PACK_LEAD: Byte = 0x7f

        const val PACK_END: Byte = 0xf7.toByte()

        private const val CONTENT_LENGTH_MAX: Short = 4096

        /**
         * Null content gives a 6-byte frame with zero length and a checksum equal to cmd.
         */
        @JvmStatic
        fun bytes(cmd: Byte, content: ByteArray?): ByteArray {
            val pack = Pack()

            pack.lead = PACK_LEAD

            if (content != null) {
                pack.contentLength = content.size.toShort()
                pack.content = content
            } else {
                pack.contentLength = 0
                pack.content = null
            }

            pack.cmd = cmd
            pack.checksum = pack.check()
            pack.end = PACK_END

            return pack.toBytes(Parsable.PATCH)
        }

        @JvmStatic
        fun bytes(cmd: Byte) : ByteArray {
            return bytes(cmd, null)
        }
    }
}
