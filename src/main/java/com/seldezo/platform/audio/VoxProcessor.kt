/*
 * Implements voice-operated transmit. start opens a stream and encoder for a contact and listens
 * to it, then onData cuts incoming samples into 30 ms frames and judges each one with WebRtcVad
 * and the Rnn voice probability. While idle, voiced frames are buffered until speech outlasts the
 * activation time loudly enough; the buffer then goes to the encoder and host.startVoxMessage is
 * called. While host reports VOX active, silence beyond the deactivation time calls
 * host.scheduleMessageEnd.
 */
package com.seldezo.platform.audio

import app.util.BufferPool
import com.seldezo.client.core.AppLog
import app.audio.jitter.AudioStream
import app.contacts.ContactItem
import app.sortkeys.SortableItem
import app.collections.Session
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Logger
import com.seldezo.client.core.SettingsProvider
import com.seldezo.client.core.ServiceLocator
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.TimeUtils
import com.seldezo.platform.Strings
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.ui.SeldezoBase
import java.util.Arrays

open class VoxProcessor(private val host: ClientSession) : AudioListener {

    /**
     * Guards all mutable state below; onData calls the host only after leaving it.
     */
    private val lock = Any()
    private val vad = WebRtcVad()
    private var session: AudioDevice? = null
    private var noiseSuppressor: Rnn? = null
    private var encoder: AudioStream? = null
    private var frameSamples = 0
    /**
     * Holds samples until frameFill reaches frameSamples; each full frame is analysed, then zeroed
     * and refilled from index 0.
     */
    private var frameBuffer: ShortArray? = null
    private var frameFill = 0
    private var speechStartMs = 0L
    private var lastSpeechMs = 0L
    private var peakLevel = 0
    /**
     * Voiced frames gathered before transmission starts, so the opening words are sent once the
     * start test passes.
     */
    private var pendingAudio: ShortArray? = null
    private var voiceThreshold = 0f
    private var voiceLevelMin = 0
    private var activationMs = 0
    private var deactivationMs = 0
    /**
     * Unvoiced frames counted within a candidate; voiced frames do not reset it, so gaps add up.
     */
    private var silentFrames = 0
    private var maxSilentFrames = 0
    private var channel: SortableItem? = null
    private var ownsAudio = false

    private val isActive: Boolean
        get() = session != null

    fun start(contact: ContactItem?, channel: SortableItem?, settings: SettingsProvider) {
        synchronized(lock) {
            // A second start while a session exists does nothing.
            if (contact == null || isActive) {
                return
            }

            val stream = SeldezoBase.instance().client.audioController.openStream(contact, !contact.isOnlineStatus())
            encoder = stream
            if (stream == null) {
                return
            }
            val encoderSession = stream.createEncoder(channel)
            session = encoderSession
            this.channel = channel
            encoderSession.addListener(this)
            val roster = ServiceLocator.getRoster()
            // Audio is claimed only when the encoder session is already active and a roster is
            // available; stop reverses this with cancelPost and close.
            if (encoderSession.isActive && roster != null) {
                ownsAudio = true
                roster.flush()
                roster.post(null)
            }
            // One analysis frame holds 30 ms of audio
            frameSamples = stream.bufferSize / 1000 * 30
            frameBuffer = ShortArray(frameSamples)
            val bufferSize = stream.bufferSize
            noiseSuppressor = Rnn(bufferSize)
            val sensitivity = settings.getInt("voxSensitivity")
            // Sensitivity 0 is strictest and 3 most permissive; 1 and any unlisted value use the
            // middle values 0.2 and 20.
            voiceThreshold = when (sensitivity) {
                0 -> 0.4f
                2 -> 0.15f
                3 -> 0.05f
                else -> 0.2f
            }
            voiceLevelMin = when (sensitivity) {
                0 -> 40
                2 -> 15
                3 -> 5
                else -> 20
            }
            activationMs = Strings.clamp(settings.getInt("voxActivationTime"), 30, Int.MAX_VALUE)
            deactivationMs = Strings.clamp(settings.getInt("voxDectivationTime"), 30, Int.MAX_VALUE)
            // Fraction of the activation window that may be silent. For example, sensitivity 1
            // with 300 ms activation gives 0.25 × (300 / 30) = 2.5, truncated to 2 tolerated
            // silent frames.
            val largestGap = 1.0 - when (sensitivity) {
                0 -> 0.9
                2 -> 0.6
                3 -> 0.5
                else -> 0.75
            }
            maxSilentFrames = (largestGap * (activationMs / 30)).toInt()
            vad.setMode(settings.getInt("voxVoiceTailoring"))
            encoderSession.open(bufferSize, stream.format, true, stream.isOpen, stream.isRunning)
            encoderSession.getSampleCount()
            val mode = if (roster != null && roster.session == Session.BLUETOOTH) {
                "bluetooth"
            } else {
                "standard"
            }
            Logger.logInfo("(VOX) Started in $mode mode")
        }
    }

    override fun onPosition(level: Int) = Unit

    override fun onStart() {
        resetAndNotify()
    }

    override fun onData(samples: ShortArray) {
        var sendStartedTransmission = false
        var sendStoppedTransmission = false
        var startStream: AudioStream? = null
        var startChannel: SortableItem? = null

        synchronized(lock) {
            if (!isActive) return

            // When the settings store is busy, recording is not allowed or another recorder is in
            // use, the partial frame and any candidate are discarded; lastSpeechMs is kept.
            if (host.settingsStore?.isBusy() == true ||
                !host.audioController.canRecord() ||
                host.audioController.currentRecorder != null) {

                Arrays.fill(frameBuffer, 0)
                frameFill = 0
                speechStartMs = 0
                peakLevel = 0
                silentFrames = 0

                pendingAudio = null
                return
            }

            sendStartedTransmission = false
            sendStoppedTransmission = false
            for (i in samples.indices) {
                frameBuffer!![frameFill++] = samples[i]
                if (frameFill == frameSamples) {
                    val isVoiceActivity = vad.processFrame(frameBuffer!!, frameFill, encoder!!.bufferSize) > 0
                    val isSpeech = noiseSuppressor!!.getVoiceActivity(frameBuffer!!) > voiceThreshold
                    // A frame counts as voice only when the VAD reports activity and the Rnn
                    // probability exceeds voiceThreshold.
                    val isVoice = isVoiceActivity && isSpeech
                    // While transmitting, a loud voiced frame refreshes lastSpeechMs. Any other
                    // frame requests the end if no speech was recorded or silence exceeds
                    // deactivationMs.
                    if (host.isVoxActive) {
                        if (isVoice && session!!.peakLevel > voiceLevelMin) {
                            lastSpeechMs = TimeUtils.getElapsedMillis()
                        } else if (lastSpeechMs == 0L || TimeUtils.getElapsedMillis() - lastSpeechMs > deactivationMs) {
                            sendStoppedTransmission = true
                        }
                    } else {
                        silentFrames += if (isVoice) 0 else 1
                        // With a limit of 2, the third unvoiced frame of a candidate drops its
                        // buffered audio and timers.
                        if (!isVoice && silentFrames > maxSilentFrames) {
                            speechStartMs = 0
                            peakLevel = 0
                            silentFrames = 0
                            pendingAudio = null
                        } else {
                            speechStartMs = if (speechStartMs == 0L) TimeUtils.getElapsedMillis() else speechStartMs
                            peakLevel = Math.max(peakLevel, session!!.peakLevel)

                            if (pendingAudio == null) {
                                pendingAudio = ShortArray(0)
                            }

                            pendingAudio = BufferPool.concat(pendingAudio!!, frameBuffer!!)

                            // Start requires more than activationMs elapsed since the candidate
                            // began and a peak level of at least voiceLevelMin.
                            sendStartedTransmission = speechStartMs != 0L && TimeUtils.getElapsedMillis() - speechStartMs > activationMs && peakLevel >= voiceLevelMin
                            if (sendStartedTransmission) {
                                // Appends this chunk's samples after index i, because the break
                                // below stops them from being framed.
                                pendingAudio = BufferPool.concat(pendingAudio!!, BufferPool.slice(samples, i + 1, samples.size - i - 1))
                                encoder!!.writeSamples(pendingAudio!!)
                                startStream = encoder
                                startChannel = channel
                                lastSpeechMs = TimeUtils.getElapsedMillis()
                            }
                        }
                    }

                    Arrays.fill(frameBuffer!!, 0)
                    frameFill = 0

                    // Stops framing once a start or stop is decided.
                    if (sendStartedTransmission || sendStoppedTransmission) {
                        break
                    }
                }
            }
        }

        // The host is called after the lock is released, using the stream and channel captured
        // inside it.
        if (sendStartedTransmission) {
            AppLog.logEntry("(VOX) Starting transmission", "entry", "(VOX) Starting transmission")
            host.startVoxMessage(ButtonSource.Vox, AppGlobals.pttButtons.activeButton(), startChannel, startStream)
        } else if (sendStoppedTransmission) {
            AppLog.logEntry("(VOX) Ending transmission", "entry", "(VOX) Ending transmission")
            host.scheduleMessageEnd()
        }
    }

    override fun onFinished() {
        resetAndNotify()
    }

    override fun onReady() = Unit

    override fun onError() = Unit

    override fun onEnd() {
        resetAndNotify()
    }

    fun stop() {
        synchronized(lock) {
            // Nothing is torn down while host reports VOX active, so listener events during a
            // transmission leave the session running.
            if (!isActive || host.isVoxActive) {
                return
            }

            if (ownsAudio) {
                ServiceLocator.getRoster()?.let {
                    ownsAudio = false
                    it.cancelPost(null)
                    it.close()
                }
            }

            session?.let {
                it.release()
                session = null
                AppGlobals.fileStore.info("(VOX) Stopped")
            }
            encoder = null
            channel = null
            frameBuffer = null
            frameSamples = 0
            frameFill = 0
            speechStartMs = 0
            lastSpeechMs = 0
            peakLevel = 0
            silentFrames = 0
            maxSilentFrames = 0
            pendingAudio = null
            noiseSuppressor!!.close()
            noiseSuppressor = null
        }
    }

    private fun resetAndNotify() {
        stop()
        AppLog.notifyEvent(140, host)
    }
}
