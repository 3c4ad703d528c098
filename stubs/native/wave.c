/*
 * Stand-in for the app's native wave-file reader (part of libseldezo.util.so).
 * Backs com.seldezo.platform.audio.WaveFileImpl: RIFF/WAVE files with 8- or 16-bit PCM data,
 * opened by path or from a descriptor range (an asset inside the APK).
 * Reads hand out interleaved sample values; null once the data is used up.
 */
#include "jni_common.h"
#include <stdio.h>
#include <fcntl.h>
#include <unistd.h>

HANDLE_TABLE(waves);

typedef struct {
    int fd;
    int64_t data_start;   /* absolute offset of the first sample byte */
    int64_t data_len;     /* bytes of sample data */
    int64_t pos;          /* bytes of sample data already read */
    int sample_size;      /* bits */
    int sample_rate;
    int channels;
} wave_file;

static int read_at(int fd, int64_t off, void *buf, int n)
{
    int got = 0;
    while (got < n) {
        ssize_t r = pread(fd, (char *)buf + got, (size_t)(n - got), (off_t)(off + got));
        if (r <= 0)
            break;
        got += (int)r;
    }
    return got;
}

static uint32_t le32(const uint8_t *p)
{
    return (uint32_t)p[0] | ((uint32_t)p[1] << 8) | ((uint32_t)p[2] << 16) | ((uint32_t)p[3] << 24);
}

static uint16_t le16(const uint8_t *p)
{
    return (uint16_t)(p[0] | (p[1] << 8));
}

/* Parses the RIFF chunks in [base, base+length); fills w. length < 0: up to the end of the file. */
static int parse_wave(wave_file *w, int64_t base, int64_t length)
{
    uint8_t hdr[12];
    if (length < 0) {
        off_t end = lseek(w->fd, 0, SEEK_END);
        if (end < 0)
            return 0;
        length = (int64_t)end - base;
    }
    if (length < 12 || read_at(w->fd, base, hdr, 12) != 12)
        return 0;
    if (memcmp(hdr, "RIFF", 4) != 0 || memcmp(hdr + 8, "WAVE", 4) != 0)
        return 0;
    int64_t off = 12;
    int have_fmt = 0;
    while (off + 8 <= length) {
        uint8_t ch[8];
        if (read_at(w->fd, base + off, ch, 8) != 8)
            return 0;
        int64_t size = le32(ch + 4);
        if (memcmp(ch, "fmt ", 4) == 0) {
            uint8_t fmt[16];
            if (size < 16 || read_at(w->fd, base + off + 8, fmt, 16) != 16)
                return 0;
            int format = le16(fmt);
            if (format != 1 && format != 0xFFFE)   /* PCM, or extensible PCM */
                return 0;
            w->channels = le16(fmt + 2);
            w->sample_rate = (int)le32(fmt + 4);
            w->sample_size = le16(fmt + 14);
            have_fmt = 1;
        } else if (memcmp(ch, "data", 4) == 0) {
            if (!have_fmt)
                return 0;
            w->data_start = base + off + 8;
            w->data_len = size;
            if (off + 8 + size > length)   /* a cut-off file plays what it has */
                w->data_len = length - off - 8;
            return w->data_len >= 0;
        }
        off += 8 + size + (size & 1);
    }
    return 0;
}

static jint open_wave(int fd, int64_t base, int64_t length)
{
    if (fd < 0)
        return 0;
    wave_file *w = (wave_file *)calloc(1, sizeof(wave_file));
    if (!w) {
        close(fd);
        return 0;
    }
    w->fd = fd;
    if (!parse_wave(w, base, length)) {
        close(fd);
        free(w);
        return 0;
    }
    int h = handle_put(&waves, w);
    if (!h) {
        close(fd);
        free(w);
    }
    return h;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_WaveFileImpl_nativeOpenFile(
        JNIEnv *env, jobject self, jstring fileName)
{
    (void)self;
    if (!fileName)
        return 0;
    const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
    if (!path)
        return 0;
    int fd = open(path, O_RDONLY | O_CLOEXEC);
    (*env)->ReleaseStringUTFChars(env, fileName, path);
    return open_wave(fd, 0, -1);
}

/* assetFile is a java.io.FileDescriptor: its int field is "descriptor" on Android, "fd" on a JVM. */
JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_WaveFileImpl_nativeOpenResource(
        JNIEnv *env, jobject self, jobject assetFile, jlong offset, jlong length)
{
    (void)self;
    if (!assetFile)
        return 0;
    jclass cls = (*env)->GetObjectClass(env, assetFile);
    jfieldID fid = (*env)->GetFieldID(env, cls, "descriptor", "I");
    if (!fid) {
        (*env)->ExceptionClear(env);
        fid = (*env)->GetFieldID(env, cls, "fd", "I");
    }
    if (!fid) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    int fd = (*env)->GetIntField(env, assetFile, fid);
    if (fd < 0)
        return 0;
    /* the descriptor stays the caller's; the reader keeps its own copy */
    return open_wave(fcntl(fd, F_DUPFD_CLOEXEC, 0), offset, length > 0 ? length : -1);
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_WaveFileImpl_nativeClose(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    wave_file *w = (wave_file *)handle_take(&waves, handle);
    if (!w)
        return;
    close(w->fd);
    free(w);
}

static wave_file *get_wave(JNIEnv *env, jint handle)
{
    wave_file *w = (wave_file *)handle_get(&waves, handle);
    if (!w)
        throw_java(env, "java/lang/IllegalStateException", "wave file not open");
    return w;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_WaveFileImpl_nativeGetSampleSize(
        JNIEnv *env, jobject self, jint handle)
{
    (void)self;
    wave_file *w = get_wave(env, handle);
    return w ? w->sample_size : 0;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_WaveFileImpl_nativeGetSampleRate(
        JNIEnv *env, jobject self, jint handle)
{
    (void)self;
    wave_file *w = get_wave(env, handle);
    return w ? w->sample_rate : 0;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_WaveFileImpl_nativeGetChannels(
        JNIEnv *env, jobject self, jint handle)
{
    (void)self;
    wave_file *w = get_wave(env, handle);
    return w ? w->channels : 0;
}

/* Duration of the sample data in ms. */
JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_WaveFileImpl_nativeGetDuration(
        JNIEnv *env, jobject self, jint handle)
{
    (void)self;
    wave_file *w = get_wave(env, handle);
    if (!w)
        return 0;
    int64_t frame = (int64_t)w->channels * (w->sample_size / 8);
    if (frame <= 0 || w->sample_rate <= 0)
        return 0;
    return (jint)(w->data_len / frame * 1000 / w->sample_rate);
}

/* Reads up to count sample values; returns the bytes read and sets *bytes_per_sample. */
static uint8_t *read_samples(wave_file *w, int count, int *got, int *bps)
{
    *bps = w->sample_size / 8;
    *got = 0;
    if (count <= 0 || (*bps != 1 && *bps != 2))
        return NULL;
    int64_t left = w->data_len - w->pos;
    int64_t want = (int64_t)count * *bps;
    if (want > left)
        want = left - left % *bps;
    if (want <= 0)
        return NULL;
    uint8_t *buf = (uint8_t *)malloc((size_t)want);
    if (!buf)
        return NULL;
    int n = read_at(w->fd, w->data_start + w->pos, buf, (int)want);
    n -= n % *bps;
    w->pos += n;
    *got = n / *bps;
    if (*got == 0) {
        free(buf);
        return NULL;
    }
    return buf;
}

/* 16-bit data: little-endian samples; 8-bit data is widened ((u - 128) << 8). */
JNIEXPORT jshortArray JNICALL Java_com_seldezo_platform_audio_WaveFileImpl_nativeRead16BitData(
        JNIEnv *env, jobject self, jint handle, jint sampleCount)
{
    (void)self;
    wave_file *w = get_wave(env, handle);
    if (!w)
        return NULL;
    int got, bps;
    uint8_t *buf = read_samples(w, sampleCount, &got, &bps);
    if (!buf)
        return NULL;
    int16_t *s = (int16_t *)malloc((size_t)got * sizeof(int16_t));
    if (!s) {
        free(buf);
        return NULL;
    }
    for (int i = 0; i < got; i++)
        s[i] = bps == 2 ? (int16_t)le16(buf + 2 * i) : (int16_t)(((int)buf[i] - 128) << 8);
    jshortArray r = new_short_array(env, s, got);
    free(s);
    free(buf);
    return r;
}

/* 8-bit data: unsigned bytes as stored; 16-bit data is narrowed to its high byte (+128). */
JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_audio_WaveFileImpl_nativeRead8BitData(
        JNIEnv *env, jobject self, jint handle, jint sampleCount)
{
    (void)self;
    wave_file *w = get_wave(env, handle);
    if (!w)
        return NULL;
    int got, bps;
    uint8_t *buf = read_samples(w, sampleCount, &got, &bps);
    if (!buf)
        return NULL;
    if (bps == 2) {
        for (int i = 0; i < got; i++)
            buf[i] = (uint8_t)((((int16_t)le16(buf + 2 * i)) >> 8) + 128);
    }
    jbyteArray r = new_byte_array(env, buf, got);
    free(buf);
    return r;
}
