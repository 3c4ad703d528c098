package com.seldezo.platform.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Voice goes through EncoderSpeex and DecoderSpeex and their native methods, backed by the native
 * stand-in (stubs/native, on java.library.path): 16 kHz speech-band audio is encoded in 100 ms
 * chunks into packets of 5 frames, each packet is decoded with the header the encoder hands out,
 * and what comes back has the input's length and waveform.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeexRoundTripTest {
    private static final int RATE = 16000;
    private static final int FRAMES_IN_PACKET = 5;

    @BeforeClass
    public static void loadNativeLibraries() {
        // the libraries and the order SeldezoBaseApplication loads them in
        for (String name : new String[] { "c++_shared", "seldezo.util", "seldezo.openssl", "seldezo.amr",
                "seldezo.opus", "seldezo.soundtouch", "seldezo.rnn", "seldezo.webrtc" }) {
            System.loadLibrary(name);
        }
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    private static short[] voice(int samples) {
        short[] s = new short[samples];
        for (int i = 0; i < samples; i++) {
            double t = (double) i / RATE;
            double envelope = 0.6 + 0.4 * Math.sin(2 * Math.PI * 3 * t);
            s[i] = (short) (envelope * (6000 * Math.sin(2 * Math.PI * 220 * t) + 2500 * Math.sin(2 * Math.PI * 660 * t)
                    + 1200 * Math.sin(2 * Math.PI * 1320 * t)));
        }
        return s;
    }

    private static short[] append(short[] a, short[] b) {
        short[] r = new short[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static double rms(short[] s) {
        double sum = 0;
        for (short v : s) {
            sum += (double) v * v;
        }
        return Math.sqrt(sum / s.length);
    }

    /** Best normalised correlation of b against a over delays up to maxLag samples (codec delay). */
    private static double correlation(short[] a, short[] b, int maxLag) {
        double best = -1;
        int n = Math.min(a.length, b.length) - maxLag;
        for (int lag = 0; lag < maxLag; lag++) {
            double ab = 0, aa = 0, bb = 0;
            for (int i = 0; i < n; i++) {
                ab += (double) a[i] * b[i + lag];
                aa += (double) a[i] * a[i];
                bb += (double) b[i + lag] * b[i + lag];
            }
            best = Math.max(best, ab / Math.sqrt(aa * bb + 1e-9));
        }
        return best;
    }

    @Test
    public void voiceSurvivesEncodeAndDecode() throws Exception {
        EncoderSpeex encoder = new EncoderSpeex();
        encoder.setSampleRate(RATE);
        encoder.setFramesInPacket(FRAMES_IN_PACKET);
        byte[] header = encoder.readBytes();
        assertNotNull("codec header", header);

        Class<?>[] startTypes = { int.class, int.class, int.class, int.class };
        int encoderHandle = (Integer) call(encoder, "nativeStart", startTypes, RATE, FRAMES_IN_PACKET, 0, 0);
        assertTrue("encoder started", encoderHandle > 0);

        DecoderSpeex decoder = new DecoderSpeex();
        int decoderHandle = decoder.nativeStart(header, 0);
        assertTrue("decoder started", decoderHandle > 0);
        assertEquals(RATE, decoder.nativeGetSampleRate(decoderHandle));
        assertEquals(FRAMES_IN_PACKET, decoder.nativeGetFramesInPacket(decoderHandle));

        Class<?>[] decodeTypes = { int.class, byte[].class, int.class };
        short[] input = voice(RATE);
        short[] output = new short[0];
        int packets = 0;
        for (int pos = 0; pos < input.length; pos += RATE / 10) {
            short[] chunk = java.util.Arrays.copyOfRange(input, pos, Math.min(input.length, pos + RATE / 10));
            byte[] packet = (byte[]) call(encoder, "nativeEncode", new Class<?>[] { int.class, short[].class, int.class },
                    encoderHandle, chunk, 100);
            if (packet != null) {
                packets++;
                output = append(output, (short[]) call(decoder, "nativeDecode", decodeTypes, decoderHandle, packet, 0));
            }
        }
        byte[] last = (byte[]) call(encoder, "nativeStop", new Class<?>[] { int.class }, encoderHandle);
        if (last != null) {
            output = append(output, (short[]) call(decoder, "nativeDecode", decodeTypes, decoderHandle, last, 0));
        }
        call(decoder, "nativeStop", new Class<?>[] { int.class }, decoderHandle);

        assertEquals("one packet per 100 ms", 10, packets);
        assertEquals("every sample comes back", input.length, output.length);
        assertTrue("decoded audio follows the input", correlation(input, output, 800) > 0.8);
        double level = rms(output) / rms(input);
        assertTrue("decoded audio keeps the input's level", level > 0.5 && level < 2);
    }
}
