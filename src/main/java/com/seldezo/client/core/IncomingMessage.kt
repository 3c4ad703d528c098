/*
 * Receives the packets of one incoming voice message, stores them by sequence in the inherited
 * items list, optionally deciphers them, and hands them in order to an audio decoder. configure()
 * must run first: it binds the request to a reused or new history entry and sets the codec, the
 * packet duration (itemSize), the decipher and the jitter buffer. receivePacket() fills gaps with
 * null placeholders, keeps loss and bitrate figures, and uses the jitter buffer to decide when to
 * ask the session's audio controller to start playback. start() then creates the decoder, whose
 * onData callback blocks on this object's monitor until a packet, finish() or setPlaying(false)
 * wakes it. finish(), also reached through expireIfIdle(), saves the entry to history once.
 */
package com.seldezo.client.core

import android.os.SystemClock
import app.codec.ByteTransform
import app.audio.jitter.AudioEncoderPipeline
import app.audio.jitter.AudioSession
import app.audio.jitter.AudioSessionListener
import app.audio.jitter.JitterBuffer
import app.contacts.Channel
import app.contacts.ChannelUser
import app.contacts.ContactItem
import app.contacts.User
import app.chatitems.ChatItem
import app.chatitems.HistoryStore
import app.history.CacheEntry
import app.history.MessageHistory
import app.sortkeys.SortableItem
import app.collections.FlagHolder
import app.collections.StringUtils
import com.seldezo.client.core.AppLog
import com.seldezo.client.core.messages.MediaMessage
import com.seldezo.client.core.messages.MessageEnvironment
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.TimeUtils

/**
 * As the decoder's AudioSessionListener, it receives the onData, onStart, onPause, onStop, onError
 * and onResume callbacks below.
 */
open class IncomingMessage(private val session: ClientSession, g: Int, request: MediaMessage) : ChannelState(), AudioSessionListener {

    /**
     * Bit set of flags: addFlag() sets bits, and consumeFlag() clears a set bit and raises
     * flagPending.
     */
    private var flags = 0
    /**
     * When set, start() first moves startIndex to the newest packet through skipToLatest().
     */
    private var flagPending = false
    /**
     * Taken from the request's isSigned; when true, onData() skips the jitter buffer's
     * adaptBufferSize() at the end of playback.
     */
    private var skipBuffering = false
    var message: CacheEntry? = null
        private set
    /**
     * Copied from the history entry's isActive in configure().
     */
    private var locked = false
    private var muted = false
    private var senderInfo: ChannelUser? = null
    /**
     * Set in configure() for one-to-one messages with a short jitter buffer: the alert fires on
     * the first packet, and the decoder start is held back until the jitter buffer is ready or the
     * message finishes.
     */
    private var earlyAlert = false
    /**
     * Elapsed time when the decoder last resumed; 0 until then, which makes playedMs return 0.
     */
    private var lastActivity: Long = 0
    /**
     * Guarded by its own monitor rather than this object's: true from requestCodec()'s
     * roster.resume() until releaseResources() closes the roster.
     */
    private val wakeLock = FlagHolder()
    /**
     * True while a runnable from postWhenReady() sits posted on the roster; releaseResources()
     * cancels it and clears this.
     */
    private var runnablePending = false
    private var replay = false
    /**
     * Sum of the sizes of packets that filled an empty slot; feeds bytesPerSecond.
     */
    private var duplicateBytes: Long = 0
    private var bytesPerSecond = 0
    /**
     * Count of slots that are still null: each placeholder adds one, and each packet that fills a
     * null slot removes one.
     */
    private var missingCount = 0
    /**
     * Sequence number that maps to index 0 of items.
     */
    private var packetBase = 0
    private var persistent = false
    private var waiting = false
    /**
     * History captured at construction; later compared by identity with session.messageHistory, so
     * history and delivery updates happen only while the session still uses the same history.
     */
    private val playQueue: MessageHistory? = session.messageHistory
    /**
     * Set by updateDelivery(): ignoreAfter for contacts of type 0, otherwise 0; read by
     * isBacklogged and finish().
     */
    private var bufferThreshold = 0
    private var resumed = false
    private var fresh = false
    private var tunnel: IncomingTunnel? = null
    private var agc = false
    private var emergencyCode: String? = null
    private var started = false
    private var alerted = false
    var request: MediaMessage = request
        private set
    /**
     * Idle timeout for expireIfIdle(): 15 s until the first receivePacket() call lowers it to 10
     * s.
     */
    private var timeoutMs = 15000
    private var jitterBuffer: JitterBuffer? = null
    private var lastPacketTime: Long = 0
    private var decoder: AudioSession? = null
    private var decipher: AudioEncoderPipeline? = null
    protected var codecId = 0
    private var finished = false
    private var playing = false
    private var suspended = false
    private var alerting = false
    /**
     * Index of the next packet onData() hands to the decoder.
     */
    private var playIndex = 0
    /**
     * Index playback starts from; -1 means unset, in which case start() uses the jitter buffer's
     * last timestamp.
     */
    private var startIndex = -1
    /**
     * The decoder's data, handed out by onData() in place of a missing (null) packet.
     */
    private var silentPacket: ByteArray? = null
    /**
     * Account captured at construction; notifySession() and updateDelivery() act only while the
     * session still has this account.
     */
    private val accountName: String? = session.accountId
    /**
     * The roster's listener; while it is null, postWhenReady() defers runnables and requestCodec()
     * resumes the roster.
     */
    private var codecProvider: SortableItem? = null

    init {
        pageSize = g
        val roster: app.collections.PlaybackController? = ServiceLocator.getRoster()
        codecProvider = roster?.listener
    }

    @Synchronized
    private fun resumeDecoder() {
        // Cleared so that onError() and receivePacket() no longer hold the start back.
        earlyAlert = false
        if (decoder != null) {
            decoder!!.start()
        }
    }

    private fun notifySession() {
        // Notifies only when the entry is ready and connected, packets exist, and the session's
        // history and account are the ones captured at construction.
        if (message?.isReady == true && !items.empty() && message?.isConnected == true &&
            playQueue === session.messageHistory &&
            accountName == session.accountId
        ) {
            val user = user
            val message = message
            if (user != null && message != null) {
                session.notifyUser(user, message, 0, null, null, false)
            }
        }
    }

    fun hasNoCodecProvider(): Boolean {
        return codecProvider == null
    }

    fun isMuted(): Boolean {
        return muted
    }

    /**
     * Time since the decoder resumed plus the offset of the starting packet: with itemSize 20,
     * startIndex 50 and 300 ms elapsed, it gives 300 + 1000 = 1300.
     */
    val playedMs: Int
        get() {
            if (decoder != null && lastActivity > 0) {
                return ((TimeUtils.getElapsedMillis() - lastActivity).toInt() + if (startIndex > 0) itemSize * startIndex else 0)
            }
            return 0
        }

    fun isStarted(): Boolean {
        return started
    }

    /**
     * For a Channel, the sender's display name (null without senderInfo); for a User, the user's
     * name; otherwise null.
     */
    val senderName: String?
        get() {
            if (user != null) {
                if (user is Channel) {
                    return if (senderInfo != null) senderInfo!!.displayName else null
                }
                if (user is User) {
                    return user!!.name
                }
            }
            return null
        }

    fun isPlaying(): Boolean {
        return playing
    }

    @Synchronized
    fun isFinished(): Boolean {
        return finished
    }

    fun hasEmergency(): Boolean {
        return !MediaUtils.isEmpty(emergencyCode)
    }

    fun isReplay(): Boolean {
        return replay
    }

    fun skipBufferingNow(): Boolean {
        return skipBuffering
    }

    fun isLocked(): Boolean {
        return locked
    }

    fun isSuspended(): Boolean {
        return suspended
    }

    fun isAlerted(): Boolean {
        return alerted
    }

    @Synchronized
    fun isAlerting(): Boolean {
        return alerting
    }

    /**
     * Example: with lastPacketTime 1000 and timeoutMs 10000, a check at 11001 finishes the
     * message. finish() is called under this monitor, which it re-enters.
     */
    fun expireIfIdle(): Boolean {
        synchronized (this) {
            if (!finished && lastPacketTime + timeoutMs < TimeUtils.getElapsedMillis()) {
                val f: ContactItem? = user
                Logger.logInfo("(MESSAGE) Incoming message from " + (f?.toString() ?: "<unknown>") + " is idle")
                finish()
                return true
            }
            return false
        }
    }

    fun isResumed(): Boolean {
        return resumed
    }

    /**
     * True only for a contact of type 1 whose sender is not privileged, or whose address compares
     * equal to "admin" while a contact is set.
     */
    val isFromAdmin: Boolean
        get() {
            if (user != null && user!!.getType() == 1) {
                if (senderInfo != null && !senderInfo!!.isPrivileged()) {
                    return true
                }
                if (StringUtils.compareNullSafe(this.address, "admin") == 0 && contact != null) {
                    return true
                }
            }
            return false
        }

    fun suspend() {
        synchronized (this) {
            // Without a decoder nothing is paused and suspended stays unchanged.
            if (decoder != null) {
                suspended = true
                decoder!!.pause()
            }
        }
    }

    fun start() {
        synchronized (this) {
            // Reset so that playedMs reads 0 until onResume() records the real start.
            lastActivity = 0
            suspended = false
            started = true
            // Without a contact there is nothing to play, so the message leaves the audio
            // controller.
            if (user == null) {
                session.audioController.remove(this)
                return
            }
            if (flagPending) {
                skipToLatest()
            }
            playing = true
            if (decoder == null) {
                // Start position: the jitter buffer's last timestamp, unless startIndex was set;
                // for example, a timestamp of 12 with startIndex -1 gives playIndex 12, and
                // startIndex 5 gives 5.
                var speaker: Int = if (jitterBuffer != null) jitterBuffer!!.lastTimestamp.toInt() else 0
                if (startIndex > -1) {
                    speaker = startIndex
                }
                playIndex = if (speaker > 0) speaker else 0
                decoder = ServiceLocator.getStore().getSession(codecId)
                // When no decoder can be created for the codec, the message is dropped from the
                // audio controller instead of playing.
                if (decoder == null) {
                    val codec: String = ServiceLocator.getStore().getSessionName(codecId)
                    Logger.logWarning("(MESSAGE) Failed to create $codec decoder")
                    session.audioController.remove(this)
                    return
                }
                decoder!!.setCodec(codecProvider)
                decoder!!.setListener(this)
                decoder!!.setPosition(itemSize)
                silentPacket = decoder!!.data ?: ByteArray(0)
                val name: String? = senderName
                val g = 0
                val eventLog: MessageEnvironment? = AppGlobals.getEventLog()
                // Gain comes from the event log's entry for the sender, and is 0 when there is no
                // name or log, or when the log is online.
                val gain = if (name != null && eventLog != null && !eventLog.isOnline) {
                    eventLog.indexOf(name)
                } else {
                    g
                }
                Logger.logInfo("(MESSAGE) Playing ${if (muted) "muted" else ""} message from $name with gain $gain")
                decoder!!.setMuted(muted)
                decoder!!.setActive(agc)
                // Primes the decoder with the codec header held in data, set by configure().
                decoder!!.writeData(data, gain, AppGlobals.getConfig().playbackAutomaticGainEnabled().value as Boolean)
            }
            // Restarting the idle clock here keeps expireIfIdle() from ending a message that just
            // began playing.
            lastPacketTime = TimeUtils.getElapsedMillis()
            if (!finished) {
                session.audioController.flush()
            }
        }
    }

    fun releaseResources() {
        // Does nothing when there is no roster.
        val roster: app.collections.PlaybackController = ServiceLocator.getRoster() ?: return
        synchronized (wakeLock) {
            if (wakeLock.value) {
                roster.close()
                wakeLock.value = false
            }
        }
        synchronized (this) {
            if (runnablePending) {
                runnablePending = false
                roster.cancelPost(null)
            }
        }
    }

    fun resume() {
        synchronized (this) {
            suspended = false
            if (decoder != null) {
                // Rewinds playback to the first packet and restarts the played-time clock.
                playIndex = 0
                startIndex = 0
                lastActivity = TimeUtils.getElapsedMillis()
                decoder!!.reset()
            }
        }
    }

    fun finish() {
        // True only for the call that actually moves the message to finished, so the saving below
        // happens once.
        var started: Boolean
        synchronized (this) {
            started = false
            if (!finished) {
                finished = true
                started = true
                if (jitterBuffer != null) {
                    jitterBuffer!!.markReset()
                }
                // Last chance: if playback was never requested, ask the controller now, since no
                // more packets will arrive to trigger it.
                if (user != null && !alerting) {
                    AppGlobals.getFileStore().logInfo("(MESSAGE) Last chance message start")
                    earlyAlert = false
                    alerting = true
                    session.audioController.startMessage(this)
                }
                // Playback was already underway with its start held back by the early alert; start
                // the decoder now that the message is complete.
                if (alerting && earlyAlert) {
                    AppGlobals.getFileStore().logInfo("(MESSAGE) Last chance message start with early alert")
                    resumeDecoder()
                }
                notifySession()
            }
        }
        // Saving runs outside the monitor; the entry is stored in history only when it has packets
        // or a backlog threshold is set.
        if (started) {
            if (message != null) {
                message!!.setPending(false)
                message!!.init(name, data, items, itemSize)
                val history: MessageHistory? = session.messageHistory
                if (history != null && (items.size > 0 || bufferThreshold > 0)) {
                    history.updateItem(message)
                }
            }
            session.audioController.finishMessage(this)
            synchronized (this) {
                try {
                    (this as java.lang.Object).notifyAll()
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    fun refreshCodec() {
        val roster: app.collections.PlaybackController? = ServiceLocator.getRoster()
        codecProvider = roster?.listener
    }

    fun isSameMessage(m: IncomingMessage): Boolean {
        val msg: CacheEntry? = m.message
        return msg != null && message != null && msg.id == message!!.id
    }

    /**
     * Example: flags 0b101 with flag 0b100 leaves 0b001 and sets flagPending; if the bit is not
     * set, nothing changes.
     */
    fun consumeFlag(flag: Int) {
        if (flags and flag != 0) {
            flagPending = true
            flags = flags and flag.inv()
        }
    }

    fun hasFlag(flag: Int): Boolean {
        return flags and flag != 0
    }

    fun setPacketBase(i: Int) {
        packetBase = i
    }

    /**
     * true stops and detaches the current decoder and keeps its position in startIndex, so the
     * next start() continues from there; false only clears playing and wakes a waiting onData().
     * Both release the roster resources.
     */
    fun setPlaying(playing: Boolean) {
        var decoder: AudioSession? = null
        if (playing) {
            synchronized (this) {
                if (this.playing) {
                    startIndex = playIndex
                    this.playing = false
                    if (this.decoder != null) {
                        decoder = this.decoder
                        this.decoder = null
                    }
                    playIndex = 0
                }
            }
            // Stopped outside the monitor, after the decoder has been detached from this object.
            decoder?.stop()
        } else {
            synchronized (this) {
                this.playing = false
                try {
                    (this as java.lang.Object).notifyAll()
                } catch (ignored: Throwable) {
                }
            }
        }
        releaseResources()
    }

    fun setPlayIndex(i: Int) {
        playIndex = i
    }

    fun setStartIndex(i: Int) {
        startIndex = i
    }

    fun requestCodec() {
        val roster: app.collections.PlaybackController? = ServiceLocator.getRoster()
        // Resumes the roster at most once while no codec provider exists; the wakeLock flag makes
        // later calls do nothing until releaseResources().
        if (codecProvider == null && roster != null) {
            synchronized (wakeLock) {
                if (!wakeLock.value) {
                    roster.resume()
                    wakeLock.value = true
                }
            }
        }
    }

    fun reset() {
        synchronized (this) {
            // Called first so that a waiting onData() wakes and returns before the decoder is
            // dropped.
            setPlaying(false)
            if (decoder != null) {
                decoder!!.stop()
                decoder = null
            }
            // With the decipher gone, packets that arrive later are stored as received.
            decipher = null
            playIndex = 0
            suspended = false
        }
    }

    fun skipToLatest() {
        // Only before playback: with 40 packets stored, startIndex becomes 39.
        if (!finished && !playing) {
            flagPending = false
            val n: Int = items.size
            startIndex = if (n > 0) n - 1 else 0
        }
    }

    fun getSenderInfo(): ChannelUser? {
        return senderInfo
    }

    val senderId: String?
        get() {
            return if (senderInfo != null) {
                senderInfo!!.displayName
            } else {
                null
            }
        }

    /** The analytics' voice level; playback measures none, so the event leaves voice_value out. */
    fun getVoiceValue(): Int? = null

    /** The decoder's latency: the packets it holds buffered (the level bars' 0..30 scale); 0 before it exists. */
    fun getDecoderLatency(): Int = decoder?.bufferedCount ?: 0

    fun getSenderLevel(): Int {
        val j = senderInfo
        return j?.roles ?: 0
    }

    val hasNoFlags: Boolean
        get() = flags == 0

    override fun toString(): String {
        val b = StringBuilder()
        if (decipher != null) {
            b.append("encrypted ")
        } else {
            b.append("unencrypted ")
        }
        if (tunnel != null) {
            b.append("tunneled ")
        }
        if (!MediaUtils.isEmpty(emergencyCode)) {
            b.append("emergency ")
        }
        b.append("message in [").append(pageSize).append("] from ")
        if (senderInfo != null) {
            b.append(senderInfo!!).append(" in ")
        }
        b.append(user)
        if (!MediaUtils.isEmpty(address)) {
            b.append("/").append(address)
        }
        if (contact != null) {
            b.append("/").append(contact)
        }

        // dump quality information
        if (!finished) {
            b.append(" (").append(ServiceLocator.getStore().getSessionName(codecId))
                .append(", ").append(if (itemSize > 0) 1000 / itemSize else 0).append(" packets/second")
            if (agc) {
                b.append(", agc")
            }
            b.append(")")
        } else {
            // Once finished, shows the bitrate and the loss rate: 5 missing out of 200 packets
            // gives 2%.
            b.append(" (").append(bytesPerSecond * 8).append(" bps, ").append(items.size)
                .append(" packets, loss rate ").append(if (items.size > 0) missingCount * 100 / items.size else 0)
                .append("%)")
        }
        return b.toString()
    }

    val isBacklogged: Boolean
        get() = bufferThreshold > 0 && items.size <= bufferThreshold / 2

    fun getFlags(): Int {
        return flags
    }

    fun isFresh(): Boolean {
        return fresh
    }

    fun getEmergencyCode(): String? {
        return emergencyCode
    }

    fun getDecoderPosition(): Int {
        val current = decoder
        if (current != null) {
            return current.getPosition()
        }
        return 0
    }

    override fun onStop(audio: AudioSession, cookie: Any?) {
        // Handled as a pause, followed by an app event.
        onPause(audio, cookie)
        AppLog.postEvent(33, session)
    }

    fun setAgc(agc: Boolean) {
        this.agc = agc
    }

    override fun onError(audio: AudioSession, cookie: Any?) {
        // Names the decoder after the channel sender, or after the contact when there is no
        // sender.
        val s: String? = senderInfo?.displayName ?: user!!.name
        if (s != null) {
            audio.setName(s)
        }
        // With an early alert, the decoder waits for the jitter buffer, unless the message is
        // already complete and playing.
        if (earlyAlert) {
            AppLog.logInfo(
                "(MESSAGE) Decoder is ready. Playback will start later, when jitter buffer is filled", "entry",
                "(MESSAGE) Decoder is ready. Playback will start later, when jitter buffer is filled"
            )
            if (playing && finished) {
                AppLog.logInfo("(MESSAGE) Message is complete. Start now", "entry", "(MESSAGE) Message is complete. Start now")
                resumeDecoder()
            }
            return
        }
        if (playing) {
            resumeDecoder()
        } else {
            // Playback was cancelled meanwhile, so the decoder is stopped rather than started.
            audio.stop()
        }
    }

    override fun onPause(audio: AudioSession, cookie: Any?) {
        if (playing) {
            session.audioController.remove(this)
        }
        // Leaves the audio controller only if it was playing, then always drops the decoder
        // through reset().
        reset()
    }

    fun updateDelivery(updateConnectionStatus: Boolean, ignoreAfter: Int) {
        waiting = updateConnectionStatus
        val type = user!!.getType()
        // Only contacts of type 0 keep a backlog threshold.
        bufferThreshold = if (type != 0) 0 else ignoreAfter
        if (playQueue === session.messageHistory) {
            if (accountName == session.accountId) {
                // Status 6 for stored messages that are no longer waiting or are backlogged,
                // otherwise 0; statuses 3 and 4, and a status already equal, are never
                // overwritten.
                val i = if (persistent && (!waiting || isBacklogged)) 6 else 0
                val connHolder: HistoryStore? = session.connectionHolder
                val e: ChatItem? = connHolder!!.findEntry(user!!, message!!.id)
                val time = TimeUtils.getDeviceTimeBase()
                if (e != null) {
                    val status = e.status
                    if (status != i &&
                        status != 3 &&
                        status != 4
                    ) {
                        connHolder.checkEntry(user!!, message!!.id, i, time)
                    }
                }
                // Without a history, the status is written to the entry directly.
                if (playQueue != null) {
                    val state = message!!.getState()
                    if (state != i &&
                        state != 3 &&
                        state != 4
                    ) {
                        playQueue.setItemStatus(message, i, time)
                    }
                } else {
                    message!!.setTimeValue(i, time)
                }
            }
        }
    }

    fun setAlertedFlag(alerted: Boolean) {
        this.alerted = alerted
    }

    override fun onData(audio: AudioSession, cookie: Any?): ByteArray? {
        var terminating = false
        var result: ByteArray? = null
        synchronized (this) {
            // Blocks until the next packet exists, playback stops, or the message is finished with
            // nothing left; receivePacket(), finish() and setPlaying(false) wake it.
            while (playIndex >= items.size && playing) {
                if (!finished) {
                    try {
                        java.lang.Object::class.java.cast(this)!!.wait(java.lang.Long.MAX_VALUE)
                    } catch (ignored: Throwable) {
                    }

                } else {
                    terminating = true
                    break
                }
            }
            // Only the current decoder takes packets: one that setPlaying(true) let go (a replay's)
            // may still wake in here, and would take the new decoder's next packet.
            if (playIndex < items.size && playing && !terminating && audio === decoder) {
                result = items[playIndex] as ByteArray?
                if (result == null) {
                    result = silentPacket
                }
                playIndex++
            }
        }
        // At the end of playback, lets the jitter buffer adapt its size unless buffering is
        // skipped.
        if (terminating || !playing) {
            if (!skipBuffering) {
                jitterBuffer?.adaptBufferSize()
            }
        }
        // Null when the message ended, playback stopped or the caller is not the current decoder.
        return result
    }

    fun setMuted(muted: Boolean) {
        // A repeated value changes nothing; without a decoder, start() applies the value later.
        if (this.muted == muted) {
            return
        }
        this.muted = muted
        if (muted) {
            AppLog.logInfo("(MESSAGE) Mute this context", "entry", "(MESSAGE) Mute this context")
        } else {
            AppLog.logInfo("(MESSAGE) Unmute this context", "entry", "(MESSAGE) Unmute this context")
        }
        val current = decoder
        if (current != null) {
            current.setMuted(this.muted)
        }
    }

    fun addFlag(flag: Int) {
        flagPending = false
        flags = flags or flag
    }

    fun setGain(i: Int) {
        // Without a decoder, the volume is not applied.
        decoder?.setVolume(i)
    }

    @Synchronized
    fun configure(message: MediaMessage, tunnel: IncomingTunnel?) {
        val contact: ContactItem = message.session
        val j = message.author
        this.request = message
        emergencyCode = message.text3
        // Kept in history and acknowledged as delivered: contacts taking direct (stored) voice messages.
        persistent = contact.hasVoiceMessages()
        this.tunnel = tunnel

        val t1 = contact.getType()
        // Only one-to-one (type 0) stored messages are looked up in history.
        if (playQueue != null && persistent && t1 == 0) {

            // look for an existing copy of this voice message in the history
            val now: Long = TimeUtils.getElapsedMillis()
            this.message = playQueue.requestVoice(
                contact.name,
                message.messageId, true
            ) as CacheEntry?
            Logger.logInfo(
                "(MESSAGE) Looking for existing voice message " + message.messageId
                        + " took " + (SystemClock.elapsedRealtime() - now) + " ms"
            )
        }

        val m: CacheEntry? = this.message
        if (m != null) {

            // continue from where the existing message ends
            if (message.recipients > 0) {
                // Resumes after the packets already stored: 3000 in priorityLevel with 20 per
                // packet gives startIndex 150.
                startIndex = m.priorityLevel / message.recipients
            }

            fresh = m.getState() == 0

            // The existing entry is used through a DelegatingStream wrapper.
            this.message = DelegatingStream(m)

            resumed = true

        } else {

            // no existing message, make a new one
            val pending = PendingRequest(MessageHistory.generateId(),
                if (persistent) message.messageId else null,
                message.rid, contact)
            this.message = pending
            // The server's id of the voice message ("vid").
            pending.setRecipientValue(message.vid)
        }

        this.message!!.setPending(true)
        // Runs after the entry exists and deciphers any packets that arrived before configure().
        initDecipher(message.key)
        user = contact
        if (contact is Channel) {
            this.senderInfo = j
            this.address = message.role
            this.contact = message.author2
        }
        itemSize = message.recipients
        codecId = message.approvalState
        name = ServiceLocator.getStore().getSessionName(codecId)
        val ini: ByteArray? = message.imageData
        if (decipher != null && ini != null && ini.size > 0) {
            data = this.decipher!!.encodeChunk(ini, 0, ini.size)
        } else {
            data = ini
        }
        // When deciphering the codec header returns null, the raw header is kept and an error
        // logged.
        if (this.data == null && ini != null && ini.size > 0 && decipher != null
        ) {
            AppGlobals.getFileStore().logError("(MESSAGE) Codec header is not encrypted", null)
            this.data = ini
        }

        // update message metadata
        if (message.timestamp > 0) {
            startTime = message.timestamp
        }
        message.pid
        this.message!!.setTimestamp(startTime)
        this.message!!.setContactId(user!!.name)
        this.message!!.setLocal(user is Channel)
        this.message!!.setSession(senderInfo)
        this.message!!.setPreview(address)
        this.message!!.setDisplayName(if (this.contact != null) this.contact!!.displayName else null)
        // Marked 6 only for stored, non-fresh messages that are not waiting; otherwise 0.
        this.message!!.setTimeValue(
            if (!waiting && persistent && !fresh
            ) 6 else 0,
            this.message!!.startTime
        )
        this.message!!.setDetail(emergencyCode)
        skipBuffering = message.isSigned
        locked = this.message!!.isActive
        lastPacketTime = SystemClock.elapsedRealtime()

        // jitter buffer id is the contact key, plus the sender in a channel
        var id = contact.key
        if (contact is Channel && j != null) {
            id += j.displayName
        }

        // prepare jitter buffer
        jitterBuffer = JitterBuffer(id, session.volumeLevel, message.recipients, session.locationAccuracy.toInt())

        // see if we think we're ready to play back
        if (jitterBuffer!!.depthFrames < items.size) {

            Logger.logInfo("(MESSAGE) Ready to play in configure: " + jitterBuffer!!.depthFrames
                    + " vs " + items.size)

        } else if (contact.getType() == 0 &&
            jitterBuffer!!.depthFrames * message.recipients < 1000
        ) {

            // one-to-one message with a short jitter buffer: fire the alert early
            earlyAlert = true
            AppGlobals.getFileStore().logInfo("(MESSAGE) Short jitter buffer, play alert when first audio packet arrives")
        }
    }

    override fun onResume(audio: AudioSession, cookie: Any?) {
        lastActivity = TimeUtils.getElapsedMillis()
    }

    private fun initDecipher(transform: ByteTransform?) {
        var decipher: AudioEncoderPipeline? = null
        if (transform != null) {
            decipher = ServiceLocator.getSettings().createPipeline()
            decipher!!.setOutput(transform)
            // A pipeline that is not ready is logged but still used.
            if (!decipher!!.isReady) {
                AppLog.logError("(MESSAGE) Broken audio decipher", "entry", "(MESSAGE) Broken audio decipher", null as Throwable?)
            }
        }
        this.decipher = decipher
        // decipher packets we've already received
        if (decipher != null) {
            for (i in 0 until items.size) {
                val b = items[i] as ByteArray?
                if (b != null) {
                    items[i] = decipher!!.encodeChunk(b, 0, b.size)
                }
            }
        }
    }

    fun receivePacket(sequence: Int, buffer: ByteArray?) {
        var buffer: ByteArray? = buffer
        var addItem = false
        // Packet index relative to packetBase; a negative index or a null buffer is ignored.
        val n = sequence - packetBase
        synchronized(this) {
            timeoutMs = 10000
            if (n >= 0 && buffer != null) {

                val len = items.size
                // Example: base 100, sequence 103 and one stored item give n 3, so three null
                // slots are added and slot 3 is then filled, leaving two missing.
                if (len <= n) {

                    // we're missing items, add in nulls as placeholders
                    if (len == 0) {
                        // The first packet into an empty list registers this message with the
                        // session.
                        session.addIncoming(this)
                    }
                    val l = n - len + 1
                    for (i in 0 until l) {
                        // The list is capped at 0xFFFF items; hitting the cap returns without
                        // storing the packet.
                        if (items.size >= 0xFFFF) {
                            return
                        }
                        missingCount++
                        items.add(null)
                        if (items.size == 0xFFFF) {
                            return
                        }
                    }
                }

                // mark last packet time
                lastPacketTime = TimeUtils.getElapsedMillis()

                // decipher packet, if we're doing that
                if (decipher != null) {
                    // see if it's long enough to be deciphered
                    if (buffer!!.size < 3) {
                        Logger.logWarning("(MESSAGE) Short audio packet (" + buffer!!.size + " bytes)")
                        // Packets under 3 bytes are not deciphered and are stored empty.
                        buffer = ByteArray(0)
                    } else {
                        buffer = decipher!!.encodeChunk(buffer!!, 0, buffer!!.size)
                        if (buffer == null) {
                            AppGlobals.getFileStore().logError("(MESSAGE) Broken audio packet (can't decipher)", null)
                        }
                    }
                }

                // see if we have this item already
                if (items[n] == null) {
                    missingCount--
                    duplicateBytes += (if (buffer != null) buffer!!.size else 0).toLong()
                }

                // set bytes per second
                val ms = (itemSize * items.size).toLong()
                if (ms > 0) {
                    val packets = items.size - missingCount
                    if (packets > 0) {
                        // Average bytes per received packet over the packet duration: 1600 bytes
                        // in 8 of 10 packets at 20 ms gives 1600*10*1000/200/8 = 10000 bytes per
                        // second.
                        bytesPerSecond = (duplicateBytes * items.size * 1000 / ms / packets).toInt()
                    }
                }

                // accept packet
                items[n] = buffer

                // Packets before startIndex do not count toward readiness.
                if (jitterBuffer != null && n >= startIndex) {

                    // see if we're ready to start playing
                    jitterBuffer!!.onPacket(lastPacketTime, n.toLong())
                    if (user != null) {
                        if (jitterBuffer!!.shouldReset()) {
                            // When already alerting, a ready jitter buffer starts the decoder held
                            // back by the early alert; otherwise it asks for playback.
                            if (alerting) {
                                if (earlyAlert && playing) {
                                    AppGlobals.getFileStore().logInfo("(MESSAGE) Start decoder now")
                                    resumeDecoder()
                                }
                            } else {
                                addItem = true
                            }
                        } else if (earlyAlert && !alerting) {
                            AppGlobals.getFileStore().logInfo("(MESSAGE) Fire ready to play early")
                            addItem = true
                        }
                    }
                }
                try {
                    (this as java.lang.Object).notifyAll()
                } catch (ignored: Throwable) {
                }
            }
        }
        // Playback is requested outside the monitor.
        if (addItem) {
            alerting = true
            session.audioController.startMessage(this)
        }
    }

    override fun onStart(audio: AudioSession, cookie: Any?) {

        val name = senderName
        val env: MessageEnvironment? = AppGlobals.getEventLog()
        // When the decoder reports the audio as started and the event log is not recording, lowers
        // the sender's stored gain by 6, not below 0: 10 becomes 4 and 4 becomes 0.
        if (name != null && audio.isStarted && env != null && !env.isRecording) {
            var level = env.indexOf(name)
            Logger.logInfo("(MESSAGE) A message from $name came overloaded.")
            if (level > 0) {
                level = Math.max(0, level - 6)
                Logger.logInfo("(MESSAGE) Setting new gain to $level")
                // Apply corrected gain
                session.setContactGain(name, level)
            }
        }
        if (playing) {
            session.audioController.remove(this)
        }
    }

    fun postWhenReady(r: Runnable) {
        synchronized (this) {
            val roster: app.collections.PlaybackController? = ServiceLocator.getRoster()
            // Runs the runnable at once, on the caller's thread and under this monitor, when the
            // codec provider exists, another runnable is already posted, or there is no roster;
            // otherwise posts it.
            if (codecProvider != null || runnablePending || roster == null) {
                r.run()
            } else {
                runnablePending = true
                roster.post(r)
            }
        }
    }

    fun matchesSender(r: ContactItem?): Boolean {
        return r != null && r.sameIdentity(user)
    }

    fun setReplay(z: Boolean) {
        replay = z
    }

    fun setCaller(s: String) {
        // Requires configure() to have created the entry.
        message!!.setLabel(s)
    }
}
