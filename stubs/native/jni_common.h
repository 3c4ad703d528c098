/*
 * Stand-in for the app's native libraries (stubs/native): shared helpers for the JNI files.
 * Each .so keeps its own table of instances; Java holds the 1-based index as its int handle.
 */
#ifndef SELDEZO_JNI_COMMON_H
#define SELDEZO_JNI_COMMON_H

#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <math.h>

#define MAX_HANDLES 1024

typedef struct {
    void *slots[MAX_HANDLES];
    pthread_mutex_t lock;
} handle_table;

#define HANDLE_TABLE(name) static handle_table name = { {0}, PTHREAD_MUTEX_INITIALIZER }

/* Stores p and returns its handle (> 0), or 0 when the table is full. */
static inline int handle_put(handle_table *t, void *p)
{
    int h = 0;
    pthread_mutex_lock(&t->lock);
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (t->slots[i] == NULL) {
            t->slots[i] = p;
            h = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&t->lock);
    return h;
}

static inline void *handle_get(handle_table *t, jint h)
{
    if (h <= 0 || h > MAX_HANDLES)
        return NULL;
    pthread_mutex_lock(&t->lock);
    void *p = t->slots[h - 1];
    pthread_mutex_unlock(&t->lock);
    return p;
}

/* Removes and returns the instance of handle h (NULL if none). */
static inline void *handle_take(handle_table *t, jint h)
{
    if (h <= 0 || h > MAX_HANDLES)
        return NULL;
    pthread_mutex_lock(&t->lock);
    void *p = t->slots[h - 1];
    t->slots[h - 1] = NULL;
    pthread_mutex_unlock(&t->lock);
    return p;
}

/* A growable buffer of 16-bit samples. */
typedef struct {
    int16_t *data;
    int len;
    int cap;
} sample_buf;

static inline int sbuf_reserve(sample_buf *b, int extra)
{
    if (b->len + extra <= b->cap)
        return 1;
    int cap = b->cap ? b->cap : 1024;
    while (cap < b->len + extra)
        cap *= 2;
    int16_t *d = (int16_t *)realloc(b->data, (size_t)cap * sizeof(int16_t));
    if (!d)
        return 0;
    b->data = d;
    b->cap = cap;
    return 1;
}

static inline int sbuf_append(sample_buf *b, const int16_t *s, int n)
{
    if (n <= 0)
        return 1;
    if (!sbuf_reserve(b, n))
        return 0;
    memcpy(b->data + b->len, s, (size_t)n * sizeof(int16_t));
    b->len += n;
    return 1;
}

/* Drops the first n samples. */
static inline void sbuf_consume(sample_buf *b, int n)
{
    if (n >= b->len) {
        b->len = 0;
        return;
    }
    memmove(b->data, b->data + n, (size_t)(b->len - n) * sizeof(int16_t));
    b->len -= n;
}

static inline void sbuf_free(sample_buf *b)
{
    free(b->data);
    b->data = NULL;
    b->len = b->cap = 0;
}

/* A growable byte buffer. */
typedef struct {
    uint8_t *data;
    int len;
    int cap;
} byte_buf;

static inline int bbuf_append(byte_buf *b, const void *s, int n)
{
    if (n <= 0)
        return 1;
    if (b->len + n > b->cap) {
        int cap = b->cap ? b->cap : 512;
        while (cap < b->len + n)
            cap *= 2;
        uint8_t *d = (uint8_t *)realloc(b->data, (size_t)cap);
        if (!d)
            return 0;
        b->data = d;
        b->cap = cap;
    }
    memcpy(b->data + b->len, s, (size_t)n);
    b->len += n;
    return 1;
}

static inline void bbuf_free(byte_buf *b)
{
    free(b->data);
    b->data = NULL;
    b->len = b->cap = 0;
}

static inline jshortArray new_short_array(JNIEnv *env, const int16_t *s, int n)
{
    jshortArray a = (*env)->NewShortArray(env, n);
    if (a && n > 0)
        (*env)->SetShortArrayRegion(env, a, 0, n, (const jshort *)s);
    return a;
}

static inline jbyteArray new_byte_array(JNIEnv *env, const void *s, int n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a && n > 0)
        (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)s);
    return a;
}

/* Copies a Java short[] (NULL stays NULL, *n = 0). Caller frees. */
static inline int16_t *copy_shorts(JNIEnv *env, jshortArray a, int *n)
{
    *n = 0;
    if (!a)
        return NULL;
    int len = (*env)->GetArrayLength(env, a);
    int16_t *s = (int16_t *)malloc((size_t)(len > 0 ? len : 1) * sizeof(int16_t));
    if (!s)
        return NULL;
    if (len > 0)
        (*env)->GetShortArrayRegion(env, a, 0, len, (jshort *)s);
    *n = len;
    return s;
}

/* Copies a Java byte[] (NULL stays NULL, *n = 0). Caller frees. */
static inline uint8_t *copy_bytes(JNIEnv *env, jbyteArray a, int *n)
{
    *n = 0;
    if (!a)
        return NULL;
    int len = (*env)->GetArrayLength(env, a);
    uint8_t *s = (uint8_t *)malloc((size_t)(len > 0 ? len : 1));
    if (!s)
        return NULL;
    if (len > 0)
        (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)s);
    *n = len;
    return s;
}

static inline void throw_java(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c)
        (*env)->ThrowNew(env, c, msg);
}

/* Decoder gain: a level in dB (0 leaves the samples as they are), held to +-30 dB. */
static inline void apply_gain_db(int16_t *s, int n, int gain)
{
    if (gain == 0 || n <= 0)
        return;
    if (gain > 30)
        gain = 30;
    if (gain < -30)
        gain = -30;
    float f = powf(10.0f, (float)gain / 20.0f);
    for (int i = 0; i < n; i++) {
        float v = (float)s[i] * f;
        if (v > 32767.0f)
            v = 32767.0f;
        if (v < -32768.0f)
            v = -32768.0f;
        s[i] = (int16_t)lrintf(v);
    }
}

#endif
