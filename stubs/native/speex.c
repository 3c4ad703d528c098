/*
 * Stand-in for the app's native Speex code (part of libseldezo.util.so), built on Debian's libspeex.
 * Backs com.seldezo.platform.audio.EncoderSpeex and DecoderSpeex.
 *
 * Stream format: the codec header is a standard Speex header packet (speex_header_to_packet, 80
 * bytes: rate, mode, frames per packet). Each encoded packet is one Speex bit stream holding every
 * whole frame the encoder had when the packet was cut (at least the frames per packet), closed by
 * the Speex terminator; the decoder decodes frames until the terminator.
 */
#include "jni_common.h"
#include <speex/speex.h>
#include <speex/speex_header.h>

HANDLE_TABLE(encoders);
HANDLE_TABLE(decoders);

typedef struct {
    void *st;
    SpeexBits bits;
    int frame_size;
    int frames_per_packet;
    int frames_in_bits;
    sample_buf pending;
} speex_encoder;

typedef struct {
    void *st;
    SpeexBits bits;
    int frame_size;
    int rate;
    int frames_per_packet;
} speex_decoder;

static const SpeexMode *mode_for_rate(int rate)
{
    if (rate >= 32000)
        return speex_lib_get_mode(SPEEX_MODEID_UWB);
    if (rate >= 16000)
        return speex_lib_get_mode(SPEEX_MODEID_WB);
    return speex_lib_get_mode(SPEEX_MODEID_NB);
}

static int mode_id_for_rate(int rate)
{
    return rate >= 32000 ? SPEEX_MODEID_UWB : (rate >= 16000 ? SPEEX_MODEID_WB : SPEEX_MODEID_NB);
}

/* Closes the bit stream and appends it to out. */
static void flush_bits(speex_encoder *e, byte_buf *out)
{
    if (e->frames_in_bits <= 0)
        return;
    speex_bits_insert_terminator(&e->bits);
    int n = speex_bits_nbytes(&e->bits);
    char *tmp = (char *)malloc((size_t)n + 1);
    if (tmp) {
        int w = speex_bits_write(&e->bits, tmp, n);
        bbuf_append(out, tmp, w);
        free(tmp);
    }
    speex_bits_reset(&e->bits);
    e->frames_in_bits = 0;
}

/* Encodes every whole frame in pending; a packet is cut once it holds frames_per_packet frames. */
static void encode_pending(speex_encoder *e, byte_buf *out)
{
    while (e->pending.len >= e->frame_size) {
        speex_encode_int(e->st, e->pending.data, &e->bits);
        sbuf_consume(&e->pending, e->frame_size);
        e->frames_in_bits++;
    }
    if (e->frames_in_bits >= e->frames_per_packet)
        flush_bits(e, out);
}

static jbyteArray out_or_null(JNIEnv *env, byte_buf *out)
{
    jbyteArray r = out->len > 0 ? new_byte_array(env, out->data, out->len) : NULL;
    bbuf_free(out);
    return r;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_EncoderSpeex_nativeStart(
        JNIEnv *env, jobject self, jint sampleRate, jint framesInPacket, jint quality, jint flags)
{
    (void)env; (void)self; (void)flags;
    speex_encoder *e = (speex_encoder *)calloc(1, sizeof(speex_encoder));
    if (!e)
        return 0;
    e->st = speex_encoder_init(mode_for_rate(sampleRate));
    if (!e->st) {
        free(e);
        return 0;
    }
    /* quality 1..10 picks the Speex quality; anything else keeps the codec's default (8). */
    if (quality >= 1 && quality <= 10) {
        int q = quality;
        speex_encoder_ctl(e->st, SPEEX_SET_QUALITY, &q);
    }
    speex_encoder_ctl(e->st, SPEEX_GET_FRAME_SIZE, &e->frame_size);
    speex_bits_init(&e->bits);
    e->frames_per_packet = framesInPacket > 0 ? framesInPacket : 1;
    int h = handle_put(&encoders, e);
    if (!h) {
        speex_bits_destroy(&e->bits);
        speex_encoder_destroy(e->st);
        free(e);
    }
    return h;
}

JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_audio_EncoderSpeex_nativeEncode(
        JNIEnv *env, jobject self, jint handle, jshortArray samples, jint bufferMs)
{
    (void)self; (void)bufferMs;
    speex_encoder *e = (speex_encoder *)handle_get(&encoders, handle);
    if (!e) {
        throw_java(env, "java/lang/IllegalStateException", "speex encoder not started");
        return NULL;
    }
    int n;
    int16_t *s = copy_shorts(env, samples, &n);
    sbuf_append(&e->pending, s, n);
    free(s);
    byte_buf out = {0};
    encode_pending(e, &out);
    return out_or_null(env, &out);
}

/* Encodes what is left (the last partial frame padded with silence) and frees the encoder. */
JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_audio_EncoderSpeex_nativeStop(
        JNIEnv *env, jobject self, jint handle)
{
    (void)self;
    speex_encoder *e = (speex_encoder *)handle_take(&encoders, handle);
    if (!e)
        return NULL;
    if (e->pending.len > 0) {
        int pad = e->frame_size - e->pending.len;
        int16_t *zeros = (int16_t *)calloc((size_t)pad, sizeof(int16_t));
        if (zeros) {
            sbuf_append(&e->pending, zeros, pad);
            free(zeros);
        }
    }
    byte_buf out = {0};
    while (e->pending.len >= e->frame_size) {
        speex_encode_int(e->st, e->pending.data, &e->bits);
        sbuf_consume(&e->pending, e->frame_size);
        e->frames_in_bits++;
    }
    flush_bits(e, &out);
    speex_bits_destroy(&e->bits);
    speex_encoder_destroy(e->st);
    sbuf_free(&e->pending);
    free(e);
    return out_or_null(env, &out);
}

JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_audio_EncoderSpeex_nativeGetHeader(
        JNIEnv *env, jclass cls, jint sampleRate, jint framesInPacket)
{
    (void)cls;
    SpeexHeader header;
    const SpeexMode *mode = mode_for_rate(sampleRate);
    speex_init_header(&header, sampleRate, 1, mode);
    header.frames_per_packet = framesInPacket > 0 ? framesInPacket : 1;
    header.mode = mode_id_for_rate(sampleRate);
    int size = 0;
    char *packet = speex_header_to_packet(&header, &size);
    if (!packet)
        return NULL;
    jbyteArray r = new_byte_array(env, packet, size);
    speex_header_free(packet);
    return r;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_DecoderSpeex_nativeStart(
        JNIEnv *env, jobject self, jbyteArray headerData, jint gain)
{
    (void)self; (void)gain;
    int n;
    uint8_t *raw = copy_bytes(env, headerData, &n);
    if (!raw)
        return 0;
    SpeexHeader *header = n >= 80 ? speex_packet_to_header((char *)raw, n) : NULL;
    free(raw);
    if (!header)
        return 0;
    if (header->mode < 0 || header->mode >= SPEEX_NB_MODES) {
        speex_header_free(header);
        return 0;
    }
    speex_decoder *d = (speex_decoder *)calloc(1, sizeof(speex_decoder));
    if (!d) {
        speex_header_free(header);
        return 0;
    }
    d->st = speex_decoder_init(speex_lib_get_mode(header->mode));
    if (!d->st) {
        speex_header_free(header);
        free(d);
        return 0;
    }
    int enh = 1;
    speex_decoder_ctl(d->st, SPEEX_SET_ENH, &enh);
    speex_decoder_ctl(d->st, SPEEX_GET_FRAME_SIZE, &d->frame_size);
    d->rate = header->rate;
    speex_decoder_ctl(d->st, SPEEX_SET_SAMPLING_RATE, &d->rate);
    d->frames_per_packet = header->frames_per_packet > 0 ? header->frames_per_packet : 1;
    speex_header_free(header);
    speex_bits_init(&d->bits);
    int h = handle_put(&decoders, d);
    if (!h) {
        speex_bits_destroy(&d->bits);
        speex_decoder_destroy(d->st);
        free(d);
    }
    return h;
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_DecoderSpeex_nativeStop(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    speex_decoder *d = (speex_decoder *)handle_take(&decoders, handle);
    if (!d)
        return;
    speex_bits_destroy(&d->bits);
    speex_decoder_destroy(d->st);
    free(d);
}

/* A null packet is a lost one: one packet's worth of frames is concealed. */
JNIEXPORT jshortArray JNICALL Java_com_seldezo_platform_audio_DecoderSpeex_nativeDecode(
        JNIEnv *env, jobject self, jint handle, jbyteArray encoded, jint gain)
{
    (void)self;
    speex_decoder *d = (speex_decoder *)handle_get(&decoders, handle);
    if (!d) {
        throw_java(env, "java/lang/IllegalStateException", "speex decoder not started");
        return NULL;
    }
    sample_buf out = {0};
    int16_t *frame = (int16_t *)malloc((size_t)d->frame_size * sizeof(int16_t));
    if (!frame)
        return NULL;
    int n;
    uint8_t *data = copy_bytes(env, encoded, &n);
    if (!data) {
        for (int i = 0; i < d->frames_per_packet; i++) {
            speex_decode_int(d->st, NULL, frame);
            sbuf_append(&out, frame, d->frame_size);
        }
    } else {
        speex_bits_read_from(&d->bits, (char *)data, n);
        /* at most one frame per 4 bits read, to bound a corrupt stream */
        for (int i = 0; i < n * 2 + 1; i++) {
            if (speex_bits_remaining(&d->bits) <= 0)
                break;
            if (speex_decode_int(d->st, &d->bits, frame) != 0)
                break;
            sbuf_append(&out, frame, d->frame_size);
        }
        free(data);
    }
    free(frame);
    apply_gain_db(out.data, out.len, gain);
    jshortArray r = new_short_array(env, out.data, out.len);
    sbuf_free(&out);
    return r;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_DecoderSpeex_nativeGetSampleRate(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    speex_decoder *d = (speex_decoder *)handle_get(&decoders, handle);
    return d ? d->rate : 0;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_DecoderSpeex_nativeGetFramesInPacket(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    speex_decoder *d = (speex_decoder *)handle_get(&decoders, handle);
    return d ? d->frames_per_packet : 0;
}
