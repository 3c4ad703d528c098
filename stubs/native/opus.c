/*
 * Stand-in for the app's libseldezo.opus.so, built on Debian's libopus.
 * Backs com.seldezo.platform.audio.DecoderOpus (mono).
 *
 * Codec header: an Ogg Opus identification header ("OpusHead", RFC 7845 section 5.1): the input
 * sample rate there is the rate decoded to (48000 when it is not one Opus decodes to). Two bytes
 * may follow the 19 header bytes: the frame size in ms and the frames per packet; without them
 * 60 ms and 1 are reported. A packet is one Opus packet, or several, each then preceded by its
 * length as two bytes (big-endian).
 */
#include "jni_common.h"
#include <opus/opus.h>

HANDLE_TABLE(decoders);


typedef struct {
    OpusDecoder *st;
    int rate;
    int frame_ms;
    int frames_per_packet;
    int last_samples;
} opus_decoder;

static int valid_rate(int r)
{
    return r == 8000 || r == 12000 || r == 16000 || r == 24000 || r == 48000;
}

static uint32_t le32(const uint8_t *p)
{
    return (uint32_t)p[0] | ((uint32_t)p[1] << 8) | ((uint32_t)p[2] << 16) | ((uint32_t)p[3] << 24);
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_DecoderOpus_nativeStart(
        JNIEnv *env, jobject self, jbyteArray header)
{
    (void)self;
    int n;
    uint8_t *h = copy_bytes(env, header, &n);
    int rate = 48000, frame_ms = 60, fpp = 1;
    if (h && n >= 19 && memcmp(h, "OpusHead", 8) == 0) {
        int in_rate = (int)le32(h + 12);
        if (valid_rate(in_rate))
            rate = in_rate;
        if (n >= 21) {
            if (h[19] > 0)
                frame_ms = h[19];
            if (h[20] > 0)
                fpp = h[20];
        }
    }
    free(h);
    int err = 0;
    opus_decoder *d = (opus_decoder *)calloc(1, sizeof(opus_decoder));
    if (!d)
        return 0;
    d->st = opus_decoder_create(rate, 1, &err);
    if (!d->st || err != OPUS_OK) {
        free(d);
        return 0;
    }
    d->rate = rate;
    d->frame_ms = frame_ms;
    d->frames_per_packet = fpp;
    d->last_samples = rate * frame_ms / 1000;
    int hd = handle_put(&decoders, d);
    if (!hd) {
        opus_decoder_destroy(d->st);
        free(d);
    }
    return hd;
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_DecoderOpus_nativeStop(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    opus_decoder *d = (opus_decoder *)handle_take(&decoders, handle);
    if (!d)
        return;
    opus_decoder_destroy(d->st);
    free(d);
}

static void decode_one(opus_decoder *d, const uint8_t *p, int len, sample_buf *out)
{
    int max = d->rate * 120 / 1000;
    if (!sbuf_reserve(out, max))
        return;
    int got = opus_decode(d->st, p, len, out->data + out->len, max, 0);
    if (got > 0) {
        out->len += got;
        d->last_samples = got;
    }
}

/* True when data is a run of [2-byte length][Opus packet] records that fills it exactly. */
static int is_framed(const uint8_t *data, int n)
{
    int pos = 0, count = 0;
    while (pos + 2 <= n) {
        int len = (data[pos] << 8) | data[pos + 1];
        if (len <= 0 || pos + 2 + len > n)
            return 0;
        if (opus_packet_get_nb_frames(data + pos + 2, len) <= 0)
            return 0;
        pos += 2 + len;
        count++;
    }
    return pos == n && count > 0;
}

/* A null packet is a lost one: one packet's length of audio is concealed. */
JNIEXPORT jshortArray JNICALL Java_com_seldezo_platform_audio_DecoderOpus_nativeDecode(
        JNIEnv *env, jobject self, jint handle, jbyteArray encoded, jint gain)
{
    (void)self;
    opus_decoder *d = (opus_decoder *)handle_get(&decoders, handle);
    if (!d) {
        throw_java(env, "java/lang/IllegalStateException", "opus decoder not started");
        return NULL;
    }
    int n;
    uint8_t *data = copy_bytes(env, encoded, &n);
    sample_buf out = {0};
    if (!data || n == 0) {
        if (sbuf_reserve(&out, d->last_samples)) {
            int got = opus_decode(d->st, NULL, 0, out.data, d->last_samples, 0);
            if (got > 0)
                out.len = got;
        }
    } else if (is_framed(data, n)) {
        int pos = 0;
        while (pos < n) {
            int len = (data[pos] << 8) | data[pos + 1];
            decode_one(d, data + pos + 2, len, &out);
            pos += 2 + len;
        }
    } else {
        decode_one(d, data, n, &out);
    }
    free(data);
    apply_gain_db(out.data, out.len, gain);
    jshortArray r = new_short_array(env, out.data, out.len);
    sbuf_free(&out);
    return r;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_DecoderOpus_nativeGetSampleRate(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    opus_decoder *d = (opus_decoder *)handle_get(&decoders, handle);
    return d ? d->rate : 0;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_DecoderOpus_nativeGetFramesInPacket(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    opus_decoder *d = (opus_decoder *)handle_get(&decoders, handle);
    return d ? d->frames_per_packet : 0;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_DecoderOpus_nativeGetFrameSize(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    opus_decoder *d = (opus_decoder *)handle_get(&decoders, handle);
    return d ? d->frame_ms : 0;
}
