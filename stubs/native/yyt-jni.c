/*
 * Stand-in for the native "yyt-jni" library behind com.quaviro.utils.YytJni (libyyt-jni.so).
 * The phone-carrying codes encipher the phone with a keystream from uid and aid (tag per kind);
 * unikey, SMS order and pulse codes are digests of their arguments.
 */
#include "standin.h"

JNIEXPORT jstring JNICALL Java_com_quaviro_utils_YytJni_encryptYytCode(JNIEnv *env, jclass cls,
        jstring uid, jstring aid, jstring phone)
{
    jstring keys[] = { uid, aid };
    return cipher_hex(env, "yyt", keys, 2, phone);
}

JNIEXPORT jstring JNICALL Java_com_quaviro_utils_YytJni_encryptStarOrderCode(JNIEnv *env, jclass cls,
        jstring uid, jstring aid, jstring phone)
{
    jstring keys[] = { uid, aid };
    return cipher_hex(env, "order", keys, 2, phone);
}

JNIEXPORT jstring JNICALL Java_com_quaviro_utils_YytJni_encryptGetUnikey(JNIEnv *env, jclass cls, jstring uid)
{
    jstring args[] = { uid };
    return digest_hex(env, "unikey", args, 1);
}

JNIEXPORT jstring JNICALL Java_com_quaviro_utils_YytJni_encryptPulseOn(JNIEnv *env, jclass cls,
        jstring appId, jstring uid)
{
    jstring args[] = { appId, uid };
    return digest_hex(env, "pulse", args, 2);
}

JNIEXPORT jstring JNICALL Java_com_quaviro_utils_YytJni_encryptSMSOrder(JNIEnv *env, jclass cls,
        jstring channelId, jstring productId, jstring uid, jstring appid)
{
    jstring args[] = { channelId, productId, uid, appid };
    return digest_hex(env, "sms", args, 4);
}
