/*
 * Stand-in for the app's libseldezo.soundtouch.so: a thin JNI layer over Debian's libSoundTouch.
 * Backs com.seldezo.platform.audio.SoundTouch (16-bit samples, interleaved when channels > 1).
 */
#include <jni.h>
#include <soundtouch/SoundTouch.h>
#include <mutex>
#include <vector>
#include <cstdint>

using soundtouch::SoundTouch;
using soundtouch::SAMPLETYPE;

namespace {
const int kMax = 1024;
SoundTouch *g_slots[kMax];
std::mutex g_lock;

SoundTouch *get(jint h)
{
    if (h <= 0 || h > kMax)
        return nullptr;
    std::lock_guard<std::mutex> l(g_lock);
    return g_slots[h - 1];
}

SAMPLETYPE from16(int16_t s)
{
#ifdef SOUNDTOUCH_FLOAT_SAMPLES
    return (SAMPLETYPE)s / 32768.0f;
#else
    return (SAMPLETYPE)s;
#endif
}

int16_t to16(SAMPLETYPE v)
{
#ifdef SOUNDTOUCH_FLOAT_SAMPLES
    float f = v * 32768.0f;
    if (f > 32767.0f) f = 32767.0f;
    if (f < -32768.0f) f = -32768.0f;
    return (int16_t)(f < 0 ? f - 0.5f : f + 0.5f);
#else
    return (int16_t)v;
#endif
}
}

extern "C" {

JNIEXPORT jint JNICALL Java_com_seldezo_platform_audio_SoundTouch_newInstance(JNIEnv *, jclass)
{
    SoundTouch *st = new SoundTouch();
    st->setChannels(1);
    st->setSampleRate(16000);
    std::lock_guard<std::mutex> l(g_lock);
    for (int i = 0; i < kMax; i++) {
        if (!g_slots[i]) {
            g_slots[i] = st;
            return i + 1;
        }
    }
    delete st;
    return 0;
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_SoundTouch_deleteInstance(JNIEnv *, jobject, jint h)
{
    SoundTouch *st = nullptr;
    {
        std::lock_guard<std::mutex> l(g_lock);
        if (h > 0 && h <= kMax) {
            st = g_slots[h - 1];
            g_slots[h - 1] = nullptr;
        }
    }
    delete st;
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_SoundTouch_setSampleRate(JNIEnv *, jobject, jint h, jint rate)
{
    if (SoundTouch *st = get(h))
        if (rate > 0)
            st->setSampleRate((unsigned)rate);
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_SoundTouch_setChannels(JNIEnv *, jobject, jint h, jint channels)
{
    if (SoundTouch *st = get(h))
        if (channels >= 1 && channels <= 16)
            st->setChannels((unsigned)channels);
}

JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_SoundTouch_setTempo(JNIEnv *, jobject, jint h, jdouble tempo)
{
    if (SoundTouch *st = get(h))
        if (tempo > 0)
            st->setTempo(tempo);
}

/* Pushes the samples still held inside out; the next changeTempo returns them. */
JNIEXPORT void JNICALL Java_com_seldezo_platform_audio_SoundTouch_flush(JNIEnv *, jobject, jint h)
{
    if (SoundTouch *st = get(h))
        st->flush();
}

/* Feeds data (may be null or empty) and returns every sample ready so far. */
JNIEXPORT jshortArray JNICALL Java_com_seldezo_platform_audio_SoundTouch_changeTempo(JNIEnv *env, jobject, jint h, jshortArray data)
{
    SoundTouch *st = get(h);
    if (!st) {
        jclass c = env->FindClass("java/lang/IllegalStateException");
        if (c)
            env->ThrowNew(c, "SoundTouch disposed");
        return nullptr;
    }
    unsigned ch = st->numChannels();
    if (data) {
        jsize n = env->GetArrayLength(data);
        std::vector<int16_t> in((size_t)n);
        if (n > 0)
            env->GetShortArrayRegion(data, 0, n, (jshort *)in.data());
        unsigned frames = (unsigned)n / ch;
        if (frames > 0) {
            std::vector<SAMPLETYPE> s((size_t)frames * ch);
            for (size_t i = 0; i < s.size(); i++)
                s[i] = from16(in[i]);
            st->putSamples(s.data(), frames);
        }
    }
    std::vector<int16_t> out;
    std::vector<SAMPLETYPE> tmp((size_t)4096 * ch);
    unsigned got;
    while ((got = st->receiveSamples(tmp.data(), 4096)) > 0) {
        for (size_t i = 0; i < (size_t)got * ch; i++)
            out.push_back(to16(tmp[i]));
    }
    jshortArray r = env->NewShortArray((jsize)out.size());
    if (r && !out.empty())
        env->SetShortArrayRegion(r, 0, (jsize)out.size(), (const jshort *)out.data());
    return r;
}

}
