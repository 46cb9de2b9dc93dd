/*
 * Loads the SCEcgCmpAlg native library when constructed and declares its two native entry points.
 */
package com.sk.jni

class SkCmpWay {

    init {
        System.loadLibrary("SCEcgCmpAlg")
    }

    external fun SkCompAlgInit()

    external fun SkUncmpAlgPrc(
        srcbuf: ByteArray,
        srcLen: Short,
        dstbuf: ByteArray,
        dstLen: Short
    ): Short
}
