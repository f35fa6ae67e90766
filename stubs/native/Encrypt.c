/*
 * Stand-in for the native "Encrypt" library behind com.quaviro.utils.EncryptJni (libEncrypt.so).
 * encrypt_jni(key, url, time): the 16-hex-char "sc" code for a video URL, a digest of the three.
 * encryptCode_jni(uid, aid, phone): the phone number enciphered with a keystream from uid and aid.
 */
#include "standin.h"

JNIEXPORT jstring JNICALL Java_com_quaviro_utils_EncryptJni_encrypt_1jni(JNIEnv *env, jclass cls,
        jstring key, jstring url, jstring time)
{
    jstring args[] = { key, url, time };
    return digest_hex(env, "sc", args, 3);
}

JNIEXPORT jstring JNICALL Java_com_quaviro_utils_EncryptJni_encryptCode_1jni(JNIEnv *env, jclass cls,
        jstring uid, jstring aid, jstring phone)
{
    jstring keys[] = { uid, aid };
    return cipher_hex(env, "code", keys, 2, phone);
}
