/*
 * Stand-in for the native live video player behind com.quaviro.tools.live.XPlayer (libxplayer.so).
 * It can't decode anything: a source is accepted by its scheme (rtmp, rtsp, http, https) and gets a
 * handle derived from its URL (else -1 for no source, -2 for an unknown scheme); play reports the
 * stream prepared (event 1) and shows nothing, so the video area stays black; an invalid handle
 * reports an error (event 2). Resize, render and stop have nothing to do.
 */
#include "standin.h"

#define EVENT_PREPARED 1
#define EVENT_ERROR 2

static void post_event(JNIEnv *env, jobject thiz, int what, int arg)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, "postEventFromNative", "(II)V");
    if (mid != NULL) {
        (*env)->CallVoidMethod(env, thiz, mid, what, arg);
    }
}

JNIEXPORT jint JNICALL Java_com_quaviro_tools_live_XPlayer_nativeInitVideo(JNIEnv *env, jobject thiz, jstring file)
{
    static const char *schemes[] = { "rtmp://", "rtsp://", "http://", "https://" };
    const char *s;
    int ok = 0, i;
    jstring args[1];
    if (file == NULL || (*env)->GetStringUTFLength(env, file) == 0) {
        return -1;
    }
    s = (*env)->GetStringUTFChars(env, file, NULL);
    for (i = 0; i < 4; i++) {
        ok |= strncmp(s, schemes[i], strlen(schemes[i])) == 0;
    }
    (*env)->ReleaseStringUTFChars(env, file, s);
    if (!ok) {
        return -2;
    }
    args[0] = file;
    return (jint) ((hash_args(env, "player", args, 1) & 0x7ffffffe) | 1);
}

JNIEXPORT void JNICALL Java_com_quaviro_tools_live_XPlayer_nativePlay(JNIEnv *env, jobject thiz, jint handle)
{
    if (handle > 0) {
        post_event(env, thiz, EVENT_PREPARED, 0);
    } else {
        post_event(env, thiz, EVENT_ERROR, -handle);
    }
}

JNIEXPORT void JNICALL Java_com_quaviro_tools_live_XPlayer_nativeStop(JNIEnv *env, jobject thiz, jint handle)
{
}

JNIEXPORT void JNICALL Java_com_quaviro_tools_live_XPlayer_nativeResize(JNIEnv *env, jobject thiz,
        jint w, jint h, jint displayWidth, jint displayHeight)
{
}

JNIEXPORT void JNICALL Java_com_quaviro_tools_live_XPlayer_nativeRender(JNIEnv *env, jobject thiz)
{
}
