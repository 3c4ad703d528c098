/*
 * Stand-in for the app's libseldezo.rnn.so. Debian has no RNNoise, so the noise suppressor and
 * speech probability come from Debian's libspeexdsp preprocessor (spectral denoiser + VAD).
 * Backs com.seldezo.platform.audio.Rnn (mono, 16-bit).
 *
 * newInstance(aggressiveness): the caller (VoxProcessor) passes its stream's sample rate; a value
 * of 8000..48000 is taken as the rate, anything else means 48000 Hz (RNNoise's own rate).
 * Audio is handled in 10 ms frames; a last partial frame is processed padded with silence.
 */
#include "jni_common.h"
#include <speex/speex_preprocess.h>

HANDLE_TABLE(rnns);

typedef struct {
    SpeexPreprocessState *st;
    int frame;
    int16_t *buf;
} rnn;

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_Rnn_newInstance(
        JNIEnv *env, jclass cls, jint aggressiveness)
{
    (void)env; (void)cls;
    int rate = (aggressiveness >= 8000 && aggressiveness <= 48000) ? aggressiveness : 48000;
    rnn *r = (rnn *)calloc(1, sizeof(rnn));
    if (!r)
        return 0;
    r->frame = rate / 100;
    r->buf = (int16_t *)calloc((size_t)r->frame, sizeof(int16_t));
    r->st = speex_preprocess_state_init(r->frame, rate);
    if (!r->st || !r->buf) {
        if (r->st)
            speex_preprocess_state_destroy(r->st);
        free(r->buf);
        free(r);
        return 0;
    }
    int on = 1;
    speex_preprocess_ctl(r->st, SPEEX_PREPROCESS_SET_DENOISE, &on);
    int h = handle_put(&rnns, r);
    if (!h) {
        speex_preprocess_state_destroy(r->st);
        free(r->buf);
        free(r);
    }
    return h;
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_Rnn_deleteInstance(
        JNIEnv *env, jobject self, jint instance)
{
    (void)env; (void)self;
    rnn *r = (rnn *)handle_take(&rnns, instance);
    if (!r)
        return;
    speex_preprocess_state_destroy(r->st);
    free(r->buf);
    free(r);
}

/* Runs the preprocessor over s in frames, in place; returns the mean speech probability 0..1. */
static float run(rnn *r, int16_t *s, int n)
{
    float sum = 0;
    int frames = 0;
    for (int pos = 0; pos < n; pos += r->frame) {
        int len = n - pos < r->frame ? n - pos : r->frame;
        memset(r->buf, 0, (size_t)r->frame * sizeof(int16_t));
        memcpy(r->buf, s + pos, (size_t)len * sizeof(int16_t));
        speex_preprocess_run(r->st, r->buf);
        memcpy(s + pos, r->buf, (size_t)len * sizeof(int16_t));
        int prob = 0;
        speex_preprocess_ctl(r->st, SPEEX_PREPROCESS_GET_PROB, &prob);
        sum += (float)prob / 100.0f;
        frames++;
    }
    return frames ? sum / (float)frames : 0.0f;
}

JNIEXPORT jfloat JNICALL Java_com_seldezo_platform_audio_Rnn_calculateVoiceActivity(
        JNIEnv *env, jobject self, jint instance, jshortArray buffer)
{
    (void)self;
    rnn *r = (rnn *)handle_get(&rnns, instance);
    if (!r) {
        throw_java(env, "java/lang/IllegalStateException", "noise suppressor closed");
        return 0;
    }
    int n;
    int16_t *s = copy_shorts(env, buffer, &n);
    if (!s)
        return 0;
    float p = run(r, s, n);
    free(s);
    return p;
}

/* echoBuffer (far-end audio) is not used by this suppressor. */
JNIEXPORT jshortArray JNICALL Java_com_seldezo_platform_audio_Rnn_denoise(
        JNIEnv *env, jobject self, jint instance, jshortArray buffer, jfloatArray echoBuffer)
{
    (void)self; (void)echoBuffer;
    rnn *r = (rnn *)handle_get(&rnns, instance);
    if (!r) {
        throw_java(env, "java/lang/IllegalStateException", "noise suppressor closed");
        return NULL;
    }
    int n;
    int16_t *s = copy_shorts(env, buffer, &n);
    if (!s)
        return NULL;
    run(r, s, n);
    jshortArray out = new_short_array(env, s, n);
    free(s);
    return out;
}
