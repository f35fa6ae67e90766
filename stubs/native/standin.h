/*
 * Shared helpers of the native stand-ins: 64-bit FNV-1a digests over the JNI string arguments.
 * digest_hex: 16 hex chars naming the arguments (a signature-like code).
 * cipher_hex: the last argument XORed with a keystream drawn from the others, as hex (reversible by
 * whoever knows those other arguments).
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static inline unsigned long long fnv(unsigned long long h, const char *s, size_t n)
{
    size_t i;
    for (i = 0; i < n; i++) {
        h ^= (unsigned char) s[i];
        h *= 1099511628211ULL;
    }
    return h;
}

/* Hash of tag and every argument (null counts as empty), each followed by a newline. */
static inline unsigned long long hash_args(JNIEnv *env, const char *tag, jstring *args, int n)
{
    unsigned long long h = fnv(14695981039346656037ULL, tag, strlen(tag));
    int i;
    for (i = 0; i < n; i++) {
        if (args[i] != NULL) {
            const char *s = (*env)->GetStringUTFChars(env, args[i], NULL);
            h = fnv(h, s, strlen(s));
            (*env)->ReleaseStringUTFChars(env, args[i], s);
        }
        h = fnv(h, "\n", 1);
    }
    return h;
}

static inline jstring digest_hex(JNIEnv *env, const char *tag, jstring *args, int n)
{
    char out[17];
    snprintf(out, sizeof out, "%016llx", hash_args(env, tag, args, n));
    return (*env)->NewStringUTF(env, out);
}

static inline jstring cipher_hex(JNIEnv *env, const char *tag, jstring *keys, int n, jstring plain)
{
    unsigned long long h = hash_args(env, tag, keys, n);
    const char *s = plain == NULL ? "" : (*env)->GetStringUTFChars(env, plain, NULL);
    size_t len = strlen(s), i;
    char *out = malloc(2 * len + 1);
    jstring r;
    for (i = 0; i < len; i++) {
        h = (h ^ i) * 1099511628211ULL;
        sprintf(out + 2 * i, "%02x", (unsigned char) (s[i] ^ (h >> 56)));
    }
    out[2 * len] = 0;
    if (plain != NULL) {
        (*env)->ReleaseStringUTFChars(env, plain, s);
    }
    r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

#endif
