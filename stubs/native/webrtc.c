/*
 * Stand-in for the app's libseldezo.webrtc.so, built on Debian's webrtc-audio-processing (0.3),
 * whose library exports WebRTC's C gain control and voice activity detector.
 * Backs com.seldezo.platform.audio.WebRtcAgc and WebRtcVad.
 */
#include "jni_common.h"
#include <stddef.h>

/* From webrtc/modules/audio_processing/agc/legacy/gain_control.h (not installed by Debian). */
typedef struct {
    int16_t targetLevelDbfs;
    int16_t compressionGaindB;
    uint8_t limiterEnable;
} WebRtcAgcConfig;
enum { kAgcModeUnchanged, kAgcModeAdaptiveAnalog, kAgcModeAdaptiveDigital, kAgcModeFixedDigital };
void *WebRtcAgc_Create(void);
void WebRtcAgc_Free(void *agcInst);
int WebRtcAgc_Init(void *agcInst, int32_t minLevel, int32_t maxLevel, int16_t agcMode, uint32_t fs);
int WebRtcAgc_set_config(void *agcInst, WebRtcAgcConfig config);
int WebRtcAgc_VirtualMic(void *agcInst, int16_t *const *inMic, size_t num_bands, size_t samples,
                         int32_t micLevelIn, int32_t *micLevelOut);
int WebRtcAgc_Process(void *agcInst, const int16_t *const *inNear, size_t num_bands, size_t samples,
                      int16_t *const *out, int32_t inMicLevel, int32_t *outMicLevel, int16_t echo,
                      uint8_t *saturationWarning);

/* From webrtc/common_audio/vad/include/webrtc_vad.h (not installed by Debian). */
typedef struct WebRtcVadInst VadInst;
VadInst *WebRtcVad_Create(void);
void WebRtcVad_Free(VadInst *handle);
int WebRtcVad_Init(VadInst *handle);
int WebRtcVad_set_mode(VadInst *handle, int mode);
int WebRtcVad_Process(VadInst *handle, int fs, const int16_t *audio_frame, size_t frame_length);
int WebRtcVad_ValidRateAndFrameLength(int rate, size_t frame_length);

HANDLE_TABLE(vads);

typedef struct {
    void *st;
    int rate;
} agc;

/*
 * Adaptive digital gain towards -targetDb dBFS. Rates 8000 and 16000 (10 ms frames of 80 / 160
 * samples); other rates give 0 and WebRtcAgc then passes audio through unchanged.
 */
JNIEXPORT jlong JNICALL Java_com_seldezo_platform_audio_WebRtcAgc_newAgc(
        JNIEnv *env, jobject self, jint rate, jint targetDb)
{
    (void)env; (void)self;
    if (rate != 8000 && rate != 16000)
        return 0;
    agc *a = (agc *)calloc(1, sizeof(agc));
    if (!a)
        return 0;
    a->st = WebRtcAgc_Create();
    if (!a->st || WebRtcAgc_Init(a->st, 0, 255, kAgcModeAdaptiveDigital, (uint32_t)rate) != 0) {
        if (a->st)
            WebRtcAgc_Free(a->st);
        free(a);
        return 0;
    }
    WebRtcAgcConfig cfg;
    cfg.targetLevelDbfs = (int16_t)(targetDb < 0 ? 0 : (targetDb > 31 ? 31 : targetDb));
    cfg.compressionGaindB = 9;
    cfg.limiterEnable = 1;
    WebRtcAgc_set_config(a->st, cfg);
    a->rate = rate;
    return (jlong)(intptr_t)a;
}

/*
 * Processes the whole 10 ms frames at the head of input and returns them (gain applied); the
 * rest is left for the caller's next call. output[0] carries the virtual mic level between calls.
 */
JNIEXPORT jshortArray JNICALL Java_com_seldezo_platform_audio_WebRtcAgc_applyGain(
        JNIEnv *env, jobject self, jlong handle, jint rate, jshortArray input, jintArray output)
{
    (void)self; (void)rate;
    agc *a = (agc *)(intptr_t)handle;
    if (!a)
        return NULL;
    int n;
    int16_t *in = copy_shorts(env, input, &n);
    if (!in)
        return NULL;
    int frame = a->rate / 100;
    int frames = n / frame;
    if (frames == 0) {
        free(in);
        return NULL;
    }
    int32_t level = 0;
    jint lv = 0;
    if (output && (*env)->GetArrayLength(env, output) > 0) {
        (*env)->GetIntArrayRegion(env, output, 0, 1, &lv);
        level = lv;
    }
    int16_t *out = (int16_t *)malloc((size_t)(frames * frame) * sizeof(int16_t));
    if (!out) {
        free(in);
        return NULL;
    }
    for (int f = 0; f < frames; f++) {
        int16_t *src = in + f * frame;
        int16_t *dst = out + f * frame;
        int16_t *bands_in[1] = { src };
        int16_t *bands_out[1] = { dst };
        int32_t mic = level;
        uint8_t saturated = 0;
        WebRtcAgc_VirtualMic(a->st, bands_in, 1, (size_t)frame, level, &mic);
        if (WebRtcAgc_Process(a->st, (const int16_t *const *)bands_in, 1, (size_t)frame, bands_out,
                              mic, &level, 0, &saturated) != 0) {
            memcpy(dst, src, (size_t)frame * sizeof(int16_t));
            level = mic;
        }
    }
    if (output && (*env)->GetArrayLength(env, output) > 0) {
        lv = level;
        (*env)->SetIntArrayRegion(env, output, 0, 1, &lv);
    }
    jshortArray r = new_short_array(env, out, frames * frame);
    free(in);
    free(out);
    return r;
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_WebRtcAgc_destroyAgc(
        JNIEnv *env, jobject self, jlong handle)
{
    (void)env; (void)self;
    agc *a = (agc *)(intptr_t)handle;
    if (!a)
        return;
    WebRtcAgc_Free(a->st);
    free(a);
}

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_WebRtcVad_newInstance(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    VadInst *v = WebRtcVad_Create();
    if (!v)
        return 0;
    if (WebRtcVad_Init(v) != 0) {
        WebRtcVad_Free(v);
        return 0;
    }
    int h = handle_put(&vads, v);
    if (!h)
        WebRtcVad_Free(v);
    return h;
}

/* vad_mode 0 (quality) .. 3 (very aggressive); values outside are held to that range. */
JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_WebRtcVad_setMode(
        JNIEnv *env, jobject self, jint handle, jint mode)
{
    (void)env; (void)self;
    VadInst *v = (VadInst *)handle_get(&vads, handle);
    if (!v)
        return;
    WebRtcVad_set_mode(v, mode < 0 ? 0 : (mode > 3 ? 3 : mode));
}

static int valid_rate(int r)
{
    return r == 8000 || r == 16000 || r == 32000 || r == 48000;
}

/*
 * Classifies samples as voice (1) or not (0); -1 on error. The caller (VoxProcessor) passes the
 * frame length and its sample rate: (samples, length, rate). A call of the (samples, startIndex,
 * length) form, whose last value is no sample rate, reads length samples from startIndex at
 * 16000 Hz (8000 Hz when the length only fits that rate). The frame is cut to the longest
 * 30/20/10 ms frame the detector takes.
 */
JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_WebRtcVad_process(
        JNIEnv *env, jobject self, jint handle, jshortArray samples, jint a, jint b)
{
    (void)self;
    VadInst *v = (VadInst *)handle_get(&vads, handle);
    if (!v || !samples)
        return -1;
    int total = (*env)->GetArrayLength(env, samples);
    int start, len, rate;
    if (valid_rate(b)) {
        start = 0;
        len = a;
        rate = b;
    } else {
        start = a;
        len = b;
        rate = (len % 160 == 0) ? 16000 : 8000;
    }
    if (start < 0 || len <= 0 || start > total)
        return -1;
    if (len > total - start)
        len = total - start;
    int frame = 0;
    for (int ms = 30; ms >= 10; ms -= 10) {
        if (len >= rate / 1000 * ms) {
            frame = rate / 1000 * ms;
            break;
        }
    }
    if (frame == 0)
        return -1;
    int16_t *buf = (int16_t *)malloc((size_t)frame * sizeof(int16_t));
    if (!buf)
        return -1;
    (*env)->GetShortArrayRegion(env, samples, start, frame, (jshort *)buf);
    int r = WebRtcVad_Process(v, rate, buf, (size_t)frame);
    free(buf);
    return r;
}
