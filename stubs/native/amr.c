/*
 * Stand-in for the app's libseldezo.amr.so, built on Debian's opencore-amr (AMR-NB, 8000 Hz).
 * Backs com.seldezo.platform.audio.EncoderAmr and DecoderAmr.
 *
 * Stream format: AMR-NB frames in the storage format of RFC 4867 section 5 (one header byte
 * FT<<3 | Q<<2, then the frame's bytes), concatenated. A packet holds every whole 20 ms frame the
 * encoder had when it was cut (at least the frames per packet). 0x7C is a NO_DATA frame (silence).
 */
#include "jni_common.h"
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>

#define AMR_FRAME 160
#define AMR_RATE 8000

HANDLE_TABLE(encoders);
HANDLE_TABLE(decoders);

/* Bytes after the header byte, by frame type (0..7 speech modes, 8 SID, 15 NO_DATA). */
static const int frame_bytes[16] = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

typedef struct {
    void *st;
    enum Mode mode;
    int frames_per_packet;
    int frames_pending;
    byte_buf packet;
    sample_buf pending;
} amr_encoder;

typedef struct {
    void *st;
} amr_decoder;

static void encode_frames(amr_encoder *e, byte_buf *out, int cut)
{
    unsigned char frame[64];
    while (e->pending.len >= AMR_FRAME) {
        int n = Encoder_Interface_Encode(e->st, e->mode, e->pending.data, frame, 0);
        sbuf_consume(&e->pending, AMR_FRAME);
        if (n > 0) {
            bbuf_append(&e->packet, frame, n);
            e->frames_pending++;
        }
    }
    if (e->frames_pending > 0 && (cut || e->frames_pending >= e->frames_per_packet)) {
        bbuf_append(out, e->packet.data, e->packet.len);
        e->packet.len = 0;
        e->frames_pending = 0;
    }
}

static jbyteArray out_or_null(JNIEnv *env, byte_buf *out)
{
    jbyteArray r = out->len > 0 ? new_byte_array(env, out->data, out->len) : NULL;
    bbuf_free(out);
    return r;
}

/* quality 0..7 is the AMR mode (4.75 .. 12.2 kbit/s); other values give 12.2 kbit/s. */
JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_EncoderAmr_nativeStart(
        JNIEnv *env, jobject self, jint sampleRate, jint framesInPacket, jint quality, jint flags)
{
    (void)env; (void)self; (void)sampleRate; (void)flags;
    amr_encoder *e = (amr_encoder *)calloc(1, sizeof(amr_encoder));
    if (!e)
        return 0;
    e->st = Encoder_Interface_init(0);
    if (!e->st) {
        free(e);
        return 0;
    }
    e->mode = (quality >= MR475 && quality <= MR122) ? (enum Mode)quality : MR122;
    e->frames_per_packet = framesInPacket > 0 ? framesInPacket : 1;
    int h = handle_put(&encoders, e);
    if (!h) {
        Encoder_Interface_exit(e->st);
        free(e);
    }
    return h;
}

JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_audio_EncoderAmr_nativeEncode(
        JNIEnv *env, jobject self, jint handle, jshortArray samples, jint bufferMs)
{
    (void)self; (void)bufferMs;
    amr_encoder *e = (amr_encoder *)handle_get(&encoders, handle);
    if (!e) {
        throw_java(env, "java/lang/IllegalStateException", "amr encoder not started");
        return NULL;
    }
    int n;
    int16_t *s = copy_shorts(env, samples, &n);
    sbuf_append(&e->pending, s, n);
    free(s);
    byte_buf out = {0};
    encode_frames(e, &out, 0);
    return out_or_null(env, &out);
}

/* Encodes what is left (the last partial frame padded with silence) and frees the encoder. */
JNIEXPORT jbyteArray JNICALL Java_com_seldezo_platform_audio_EncoderAmr_nativeStop(
        JNIEnv *env, jobject self, jint handle)
{
    (void)self;
    amr_encoder *e = (amr_encoder *)handle_take(&encoders, handle);
    if (!e)
        return NULL;
    if (e->pending.len > 0) {
        int16_t zeros[AMR_FRAME] = {0};
        sbuf_append(&e->pending, zeros, AMR_FRAME - e->pending.len % AMR_FRAME);
    }
    byte_buf out = {0};
    encode_frames(e, &out, 1);
    Encoder_Interface_exit(e->st);
    sbuf_free(&e->pending);
    bbuf_free(&e->packet);
    free(e);
    return out_or_null(env, &out);
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_DecoderAmr_nativeStart(
        JNIEnv *env, jobject self, jint format)
{
    (void)env; (void)self; (void)format;
    amr_decoder *d = (amr_decoder *)calloc(1, sizeof(amr_decoder));
    if (!d)
        return 0;
    d->st = Decoder_Interface_init();
    if (!d->st) {
        free(d);
        return 0;
    }
    int h = handle_put(&decoders, d);
    if (!h) {
        Decoder_Interface_exit(d->st);
        free(d);
    }
    return h;
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_DecoderAmr_nativeStop(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    amr_decoder *d = (amr_decoder *)handle_take(&decoders, handle);
    if (!d)
        return;
    Decoder_Interface_exit(d->st);
    free(d);
}

/* Decodes each frame of the packet into 160 samples; a frame cut short ends the packet. */
JNIEXPORT jshortArray JNICALL Java_com_seldezo_platform_audio_DecoderAmr_nativeDecode(
        JNIEnv *env, jobject self, jint handle, jbyteArray samples, jint gain)
{
    (void)self;
    amr_decoder *d = (amr_decoder *)handle_get(&decoders, handle);
    if (!d) {
        throw_java(env, "java/lang/IllegalStateException", "amr decoder not started");
        return NULL;
    }
    int n;
    uint8_t *data = copy_bytes(env, samples, &n);
    sample_buf out = {0};
    int16_t pcm[AMR_FRAME];
    if (!data) {
        unsigned char lost = 0x7C;
        Decoder_Interface_Decode(d->st, &lost, pcm, 1);
        sbuf_append(&out, pcm, AMR_FRAME);
    } else {
        int pos = 0;
        while (pos < n) {
            int ft = (data[pos] >> 3) & 0x0F;
            int size = 1 + frame_bytes[ft];
            if (pos + size > n)
                break;
            unsigned char frame[32] = {0};
            memcpy(frame, data + pos, (size_t)size);
            Decoder_Interface_Decode(d->st, frame, pcm, 0);
            sbuf_append(&out, pcm, AMR_FRAME);
            pos += size;
        }
        free(data);
    }
    apply_gain_db(out.data, out.len, gain);
    jshortArray r = new_short_array(env, out.data, out.len);
    sbuf_free(&out);
    return r;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_DecoderAmr_nativeGetSampleRate(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    return handle_get(&decoders, handle) ? AMR_RATE : 0;
}
