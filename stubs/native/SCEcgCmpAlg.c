/*
 * Stand-in for the maker's native ECG compression library libSCEcgCmpAlg.so (com.sk.jni.SkCmpWay; the library is
 * not in the repository): the simulated patch sends its frames uncompressed, so "decompressing" copies the bytes.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_sk_jni_SkCmpWay_SkCompAlgInit(JNIEnv *env, jobject self) {
}

JNIEXPORT jshort JNICALL Java_com_sk_jni_SkCmpWay_SkUncmpAlgPrc(JNIEnv *env, jobject self, jbyteArray src,
                                                             jshort srcLen, jbyteArray dst, jshort dstLen) {
    if (srcLen <= 0 || srcLen > dstLen || srcLen > (*env)->GetArrayLength(env, src)) {
        return -1;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, dst, 0, srcLen, bytes);
    (*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);
    return srcLen;
}
