/*
 * Stand-in for the app's native sample-rate converter (part of libseldezo.util.so), built on
 * Debian's libspeexdsp resampler. Backs com.seldezo.platform.audio.AudioConverter (mono, 16-bit).
 */
#include "jni_common.h"
#include <speex/speex_resampler.h>

HANDLE_TABLE(converters);

typedef struct {
    SpeexResamplerState *st;
    int rate_in;
    int rate_out;
} converter;

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_AudioConverter_newInstance(
        JNIEnv *env, jobject self, jint sampleRateIn, jint sampleRateOut)
{
    (void)env; (void)self;
    if (sampleRateIn <= 0 || sampleRateOut <= 0)
        return 0;
    int err = 0;
    converter *c = (converter *)calloc(1, sizeof(converter));
    if (!c)
        return 0;
    c->st = speex_resampler_init(1, (spx_uint32_t)sampleRateIn, (spx_uint32_t)sampleRateOut,
                                 SPEEX_RESAMPLER_QUALITY_VOIP, &err);
    if (!c->st) {
        free(c);
        return 0;
    }
    speex_resampler_skip_zeros(c->st);
    c->rate_in = sampleRateIn;
    c->rate_out = sampleRateOut;
    int h = handle_put(&converters, c);
    if (!h) {
        speex_resampler_destroy(c->st);
        free(c);
    }
    return h;
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_AudioConverter_deleteInstance(
        JNIEnv *env, jobject self, jint handle)
{
    (void)env; (void)self;
    converter *c = (converter *)handle_take(&converters, handle);
    if (!c)
        return 0;
    speex_resampler_destroy(c->st);
    free(c);
    return 1;
}

JNIEXPORT jshortArray JNICALL Java_com_seldezo_platform_audio_AudioConverter_process(
        JNIEnv *env, jobject self, jint handle, jshortArray input)
{
    (void)self;
    converter *c = (converter *)handle_get(&converters, handle);
    if (!c) {
        throw_java(env, "java/lang/IllegalStateException", "converter closed");
        return NULL;
    }
    int n;
    int16_t *in = copy_shorts(env, input, &n);
    if (!in)
        return NULL;
    spx_uint32_t cap = (spx_uint32_t)((int64_t)n * c->rate_out / c->rate_in + 64);
    int16_t *out = (int16_t *)malloc((size_t)cap * sizeof(int16_t));
    if (!out) {
        free(in);
        return NULL;
    }
    spx_uint32_t in_len = (spx_uint32_t)n, out_len = cap;
    speex_resampler_process_int(c->st, 0, in, &in_len, out, &out_len);
    jshortArray r = new_short_array(env, out, (int)out_len);
    free(in);
    free(out);
    return r;
}
