/*
 * Plays a stored voice history item through an AudioSession decoder, feeding it the item's audio
 * chunk by chunk and reporting progress to a HistoryListener. open() obtains and wires a decoder,
 * then, when autoPlay is set (or later from resume() or seek()), asks the session's MessageHistory
 * for the item's data. onData(item, …) stores the buffer and chunk list and schedules the buffer
 * to be written to the decoder. The decoder's callbacks drive the rest: onError marks the item
 * prepared and calls resume() to start decoding, the pull-style onData(decoder, item) hands out
 * one chunk per call, and onEvent turns decoder progress into a position. pause(), seek(), halt()
 * and reset() move between these states through flags shared under the object's monitor.
 */
package app.history;

import app.audio.jitter.AudioEventListener;
import app.audio.jitter.AudioSession;
import app.audio.jitter.AudioSessionListener;
import app.collections.ItemList;
import app.collections.PlaybackController;
import app.contacts.ChannelUser;
import app.transport.MessageBuilder;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Logger;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.messages.MessageEnvironment;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.Strings;

/**
 * 历史消息播放器
 */
public class HistoryPlayer implements AudioSessionListener, AudioEventListener, DataListener
{
    private HistoryListener listener;
    private ClientSession session;
    private VoiceHistoryItem current;
    /**
     * Taken from autoPlay in open() and set by the play paths; when it is false on data arrival,
     * onData only sets it instead of starting the decode.
     */
    private boolean playRequested;
    /**
     * While true the chunk callback returns null, so the decoder gets no audio; halt() and pause()
     * set it, while onData, seek() and resume() clear it.
     */
    private boolean detached;
    /**
     * True from the moment resume() starts the decoder until pause() or halt(); halt() reports
     * onSelected only if it was set.
     */
    private boolean loaded;
    /**
     * Last state given to updateKeepAwake, so the controller is only resumed or closed on a
     * change.
     */
    private boolean keepAwake;
    private AudioSession decoder;
    /**
     * Returned from the chunk callback in place of a null chunk; it is the decoder's own getData()
     * or an empty array.
     */
    private byte[] silence;
    /**
     * Data handed to the decoder's writeData by scheduleDecode and onStart.
     */
    private byte[] buffer;
    /**
     * Set by pause(); resume() then restarts through seek(position) instead of starting the
     * decoder directly.
     */
    private boolean stopped;
    /**
     * Set when playback starts or restarts; whichever comes first of onResume or the next chunk
     * handed out clears it and fires listener.onRemoved once.
     */
    private boolean needsFill;

    // 倍速播放的处理
    private Speed speed = Speed.SPEED_1;

    /**
     * True while a playback request to MessageHistory is outstanding, from requestPlayback until
     * onData(item, …); getPosition then reports seekTarget.
     */
    private boolean paused;
    /**
     * Chunk index the current decode run started from; onEvent adds decoder progress to seekBase *
     * chunkSize.
     */
    private int seekBase;
    /**
     * Position asked for by seek() before data has arrived; onData applies it and clears it.
     */
    private int seekTarget;
    private String cacheKey;
    /**
     * Index of the next chunk the chunk callback returns.
     */
    private int chunkIndex;
    private int chunkSize;
    private int position;
    private ItemList chunks;
    /**
     * True while a seek repositions the decoder: chunk pulls and progress events are ignored, and
     * onStart rewrites the buffer instead of halting.
     */
    private boolean waiting;
    /**
     * Set by onError; resume() starts the decoder only once it is true and otherwise schedules the
     * buffer write.
     */
    private boolean prepared;
    /**
     * Set once playback data has been requested; until then resume() and seek() take the request
     * path.
     */
    private boolean opened;
    /**
     * While true scheduleDecode writes at once instead of posting a task; scheduleDecode and
     * updateKeepAwake(true) set it, updateKeepAwake(false) clears it.
     */
    private boolean prefetching;

    public HistoryPlayer(ClientSession session,HistoryListener listener)
    {
        this.session = session;
        this.listener = listener;
    }

    /**
     * Writes buffer to the decoder with a start offset equal to the event log's index of cacheKey,
     * used only when the log exists and is offline; otherwise the offset is 0. A call while not
     * prefetching posts the write to the roster controller, where it is skipped if the decoder is
     * gone or paused by then; any other call, or one without a controller, writes at once.
     */
    private void scheduleDecode()
    {
        int prealloc = 0;
        MessageEnvironment eventLog = AppGlobals.getEventLog();
        if ((cacheKey != null) && (eventLog != null) && (!eventLog.isOnline()))
        {
            prealloc = eventLog.indexOf(cacheKey);
        }

        // Effectively final copy so the lambda can capture it, since prealloc itself is reassigned
        // above.
        int realPrealloc = prealloc;

        PlaybackController roster = ServiceLocator.getRoster();
        if ((prefetching) || (roster == null))
        {
            if (decoder != null)
                decoder.writeData(buffer, prealloc, false);
        }
        else
        {
            prefetching = true;

            roster.post(() -> {

                // The posted task runs later, so it locks the player and rechecks the decoder,
                // which reset() may have cleared meanwhile.
                synchronized (HistoryPlayer.this)
                {
                    if ((decoder != null) && (!decoder.isPaused()))
                    {
                        decoder.writeData(buffer, realPrealloc, false);
                    }
                }
            });
        }
    }

    public synchronized void open(final VoiceHistoryItem item, boolean autoPlay)
    {
        // reset() halts any previous item quietly and detaches its decoder; it also makes current
        // null, so the early return below is effectively for a null item.
        reset();

        playRequested = autoPlay;

        if ((item == null) || (current == item)) {
            return;
        }

        current = item;

        // cacheKey feeds the event-log lookup in scheduleDecode; for a CacheEntry it is the
        // session user's display name, or the contactId when there is no user.
        if ((item instanceof CacheEntry))
        {
            CacheEntry entry = (CacheEntry)item;

            ChannelUser user = entry.getSession();
            if (user != null)
            {
                cacheKey = user.getDisplayName();
            }
            else
            {
                cacheKey = entry.contactId;
            }
        }
        else
        {
            cacheKey = null;
        }

        // A pending item gets no decoder and no data request here; the listener is still refreshed
        // at the end.
        if (!item.isPending())
        {
            if (decoder == null)
            {
                // getTitle() returns the item's file name, from which MessageBuilder.codecId
                // derives the key the store uses to pick a session.
                String filePath = item.getTitle();
                // 获取解码器
                decoder = ServiceLocator.getStore().getSession(MessageBuilder.codecId(filePath));
                if (decoder == null)
                {
                    String ext = Strings.isEmpty(filePath) ? "<unknown>" : filePath;

                    Logger.logWarning("(HISTORY) failed to create " + ext + " decoder");

                    // On failure the item is halted and onExpired is delivered on a new thread
                    // rather than inside this synchronized call.
                    halt(false);

                    // 更新状态
                    new Thread(() -> {

                        if (listener != null)
                        {
                            listener.onExpired(item);
                        }
                    }).start();


                    return;
                }

                // Registers this player as both the decoder's listener and event listener with the
                // item as context, so each callback can be matched against the current decoder and
                // item; the gain carries the speed factor.
                decoder.setCodec(null);
                decoder.setContext(item);
                decoder.setListener(this);
                decoder.notifyEvent(this, item);
                decoder.setGain(getSpeedFactor(speed));
            }

            MessageHistory session = this.session.getMessageHistory();
            // Without autoPlay no data is requested yet; paused marks the request as outstanding
            // until onData arrives.
            if ((session != null) && (autoPlay))
            {
                opened = true;
                paused = true;
                session.requestPlayback(item, this);
            }
        }

        listener.onRefreshed(item);
    }

    /**
     * Returns the player to its empty state: halt(true) stops without the onSelected report, the
     * decoder's hooks are cleared so its late callbacks stop reaching this object, and all data
     * and flags are dropped. The speed setting is kept, and listeners get onRefreshed(null).
     */
    public synchronized void reset()
    {
        halt(true);

        current = null;
        if (decoder != null)
        {
            decoder.setListener(null);
            decoder.notifyEvent(null, null);
            decoder = null;
        }

        chunks = null;
        silence = null;
        buffer = null;
        loaded = false;
        stopped = false;
        prepared = false;
        needsFill = false;
        waiting = false;
        position = 0;
        chunkIndex = 0;
        chunkSize = 0;
        keepAwake = false;
        playRequested = false;
        cacheKey = null;
        opened = false;
        paused = false;
        seekTarget = 0;

        updateKeepAwake(false);

        if (listener != null)
        {
            listener.onRefreshed(null);
        }
    }

    /**
     * Returns the item's format value, which seek() also uses as the full length that positions
     * are scaled against; 0 with no item.
     */
    public int getMediaFormat()
    {
        VoiceHistoryItem current = this.current;
        return current != null ? current.format : 0;
    }

    public VoiceHistoryItem getCurrent()
    {
        return current;
    }

    public synchronized int getPosition()
    {
        // While the data request is outstanding the requested target is reported instead of the
        // live position.
        return paused ? seekTarget : position;
    }

    public boolean hasItem()
    {
        return current != null;
    }

    public boolean isBuffering()
    {
        return (needsFill) || (paused);
    }

    public boolean isEnded()
    {
        return stopped;
    }

    public boolean isReadyToPlay()
    {
        return (loaded) && (!needsFill);
    }

    public boolean isLoading()
    {
        return (waiting) || (paused);
    }

    /**
     * Does nothing unless playback is loaded and not already stopped. Under the lock it saves
     * chunkIndex as seekBase, rewinds chunkIndex and clears the run flags and keep-awake; the
     * decoder is stopped and onCleared sent after the lock is released. position is left as is, so
     * resume() can seek back to it.
     */
    public void pause()
    {
        VoiceHistoryItem item = null;
        AudioSession decoder = null;
        synchronized (this)
        {
            if ((stopped) || (!loaded))
            {
                return;
            }

            stopped = true;
            detached = true;

            playRequested = true;

            decoder = this.decoder;
            item = current;

            if (item != null)
            {
                seekBase = chunkIndex;
                chunkIndex = 0;

                loaded = false;
                needsFill = false;
                prepared = false;

                updateKeepAwake(false);
            }
            waiting = false;
        }

        if (decoder != null)
        {
            decoder.stop();
        }

        if (item != null)
            listener.onCleared(item);
    }

    /**
     * Three paths: before any data request it issues one unless one is already outstanding; after
     * pause() it restarts by seeking to the saved position; otherwise it schedules the buffer
     * write if onError has not yet marked the item prepared, or starts the decoder and keeps the
     * device awake.
     */
    public void resume()
    {
        if (opened)
        {
            synchronized (this)
            {
            if (stopped)
            {
                playRequested = true;
                Logger.logInfo("Resuming from " + position);
                stopped = false;
                // needsFill makes seek() go ahead even when the target chunk equals chunkIndex,
                // which pause() reset to 0.
                needsFill = true;

                seek(position);
            }
            else
            {
                synchronized (this)
                {
                    if (decoder == null) {
                        return;
                    }

                    detached = false;
                    playRequested = true;

                    if (!prepared)
                    {
                        scheduleDecode();
                    }
                    else
                    {
                        loaded = true;
                        updateKeepAwake(true);
                        if (!waiting)
                        {
                            needsFill = true;
                        }
                        stopped = false;
                        waiting = false;

                        decoder.start();
                    }
                }
            }
            }
        }
        else
        {
            MessageHistory session = this.session.getMessageHistory();
            if (session == null) {
                return;
            }

            synchronized (this)
            {
                if (!paused)
                {
                    opened = true;
                    playRequested = true;
                    paused = true;

                    session.requestPlayback(current, this);

                    listener.onRefreshed(current);
                }
            }
        }
    }

    /**
     * For the current decoder and item: halt, with onSelected if playback was loaded, then report
     * onExpired.
     */
    @Override
    public void onPause(AudioSession decoder,Object item)
    {
        if ((item == current) && (decoder == this.decoder))
        {
            halt(false);

            listener.onExpired(current);
        }
    }

    /**
     * Consumes a pending fill flag and reports onRemoved; the chunk callback does the same if it
     * runs first, so the report comes once per fill.
     */
    @Override
    public void onResume(AudioSession decoder,Object item)
    {
        if ((item == current) && (decoder == this.decoder) && (needsFill))
        {
            needsFill = false;

            listener.onRemoved((VoiceHistoryItem)item);
        }
    }

    /**
     * For the current decoder and item, names the decoder after the item's altName or else its
     * contactId, marks the item prepared and reports onAdded. If a seek was waiting, chunk
     * delivery restarts at seekBase with a fill; resume() then takes its prepared branch and
     * starts the decoder.
     */
    @Override
    public void onError(AudioSession decoder, Object item)
    {
        synchronized (this)
        {
            if ((item != current) || (decoder != this.decoder)) {
                return;
            }

            String str = current.altName;
            if (str == null)
            {
                str = current.contactId;
            }
            if (str != null)
            {
                decoder.setName(str);
            }

            prepared = true;

            listener.onAdded(current);
            if (waiting)
            {
                chunkIndex = seekBase;
                needsFill = true;
            }
            waiting = false;

            resume();
        }
    }

    /**
     * halt(false) for the current pair, so the listener hears onSelected only if playback was
     * loaded.
     */
    @Override
    public void onStop(AudioSession decoder,Object item)
    {
        if ((item == current) && (decoder == this.decoder))
        {
            halt(false);
        }
    }

    /**
     * Stops playback but keeps the decoder and the loaded chunks: positions and run flags return
     * to zero under the lock and keep-awake is dropped, then the decoder is stopped outside the
     * lock. Unless quiet, onSelected reports the item when it had been loaded.
     */
    private void halt(boolean quiet)
    {
        VoiceHistoryItem item = null;
        AudioSession decoder = null;
        boolean loaded = false;


        synchronized (this)
        {
            detached = true;

            decoder = this.decoder;
            item = current;

            if (current != null)
            {
                chunkIndex = 0;

                seekBase = 0;
                seekTarget = 0;
                position = 0;

                // Captured before being cleared so the report below reflects the state at the
                // moment of the halt.
                loaded = this.loaded;

                this.loaded = false;
                stopped = false;
                needsFill = false;
                paused = false;
                prepared = false;

                updateKeepAwake(false);
            }
            waiting = false;
            seekTarget = 0;
        }


        if (decoder != null)
        {
            decoder.stop();
        }

        if ((loaded) && (!quiet))
            listener.onSelected(item);
    }

    public boolean hasChunks()
    {
        // Reads the list into a local so the null check and size() use the same reference.
        ItemList chunks = this.chunks;
        return (current != null) && (chunks != null) && (chunks.size() > 0);
    }

    /**
     * Applies at once to an existing decoder; a decoder created later gets it in open().
     */
    public synchronized void setSpeed(Speed speed)
    {
        this.speed = speed;

        if (decoder != null)
            decoder.setGain(getSpeedFactor(speed));
    }

    /**
     * During a seek the buffer is written to the decoder again with the same event-log offset as
     * scheduleDecode; outside a seek playback ends through halt(false), unless pause() has set
     * stopped.
     */
    @Override
    public void onStart(AudioSession decoder, Object item)
    {
        if ((item != current) || (decoder != this.decoder)) {
            return;
        }
        if (waiting)
        {
            int prealloc = 0;
            MessageEnvironment eventLog = AppGlobals.getEventLog();
            if ((cacheKey != null) && (eventLog != null) && (!eventLog.isOnline()))
            {
                prealloc = eventLog.indexOf(cacheKey);
            }
            decoder.writeData(buffer, prealloc, false);
        }
        else
        {
            if (stopped) {
                return;
            }

            halt(false);
        }
    }

    /**
     * Position is the start of the seekBase chunk plus the reported progress: chunkSize 4000,
     * seekBase 3 and a reported 1500 give 13500.
     */
    @Override
    public void onEvent(int chunkSize,Object item)
    {
        if (waiting) {
            return;
        }

        VoiceHistoryItem current = this.current;
        if ((loaded) && (item == current))
        {
            position = (this.chunkSize * seekBase + chunkSize);
            listener.onChanged(current, position);
        }
    }

    /**
     * Reports whether item is the one this player currently holds.
     */
    @Override
    public boolean accepts(VoiceHistoryItem item)
    {
        return current == item;
    }

    /**
     * Before data has been requested, it records the target and issues the request, and onData
     * applies seekTarget later; while that request is outstanding, only the current position is
     * reported.
     */
    public void seek(int position)
    {
        synchronized (this)
        {
            if (!opened)
            {
                MessageHistory session = this.session.getMessageHistory();
                if ((session != null) && (!paused))
                {
                    seekTarget = position;
                    opened = true;
                    paused = true;
                    playRequested = true;

                    session.requestPlayback(current, this);
                }
                return;
            }
            if (paused)
            {
                listener.onChanged(current, this.position);
                return;
            }

            playRequested = true;

            int fullSize = current.format;
            if ((chunks == null) || (chunks.size() <= 0) || (chunkSize <= 0) || (fullSize <= 0))
            {
                listener.onChanged(current, this.position);
                return;
            }

            // Maps the position onto a chunk index in proportion to fullSize, with a long product
            // against overflow: 50 chunks, position 30000 and fullSize 60000 give chunk 25.
            int newBase = (int)((long) chunks.size() * position / fullSize);
            if (newBase < 0) {
                newBase = 0;
            }

            synchronized (this)
            {
                // Skips when nothing changes: while playing, it goes ahead only when a fill is
                // pending or the chunk differs; while stopped, only when the saved seekBase
                // differs.
                if (!(((!stopped) && ((needsFill) || (chunkIndex != newBase))) || ((stopped) && (seekBase != newBase)))) {
                    return;
                }

                // A target at or past the last chunk ends playback.
                if (newBase >= chunks.size())
                {
                    halt(false);
                    return;
                }

                seekBase = newBase;

                // While stopped only seekBase and position move; resume() later seeks to that
                // position.
                if (!stopped)
                {
                    waiting = true;

                    // A loaded decoder is stopped, and while waiting is set onStart rewrites the
                    // buffer instead of halting; otherwise the write is scheduled and onError
                    // restarts delivery at seekBase.
                    if (loaded)
                    {
                        if (decoder != null)
                            decoder.stop();
                    }
                    else
                    {
                        detached = false;
                        scheduleDecode();
                    }

                    chunkIndex = newBase;
                }
                // Position snaps to the chunk start: chunk 25 with chunkSize 4000 gives 100000.
                this.position = (newBase * chunkSize);

                listener.onChanged(current, this.position);
            }
        }
    }

    /**
     * 历史数据准备好后的回调
     */
    @Override
    public synchronized void onData(VoiceHistoryItem item, byte[] buffer, int chunkSize,ItemList chunks)
    {
        // Data for an item that is no longer current is dropped; with no decoder the item is
        // halted and reported expired.
        if (current != item)
        {
            return;
        }

        if ((decoder == null) || (current != item))
        {
            halt(false);
            listener.onExpired(item);
            return;
        }
        paused = false;
        detached = false;
        // The decoder gets the chunk size, and its getData() becomes the silence substituted for
        // missing chunks.
        decoder.setPosition(chunkSize);
        this.chunkSize = chunkSize;

        byte[] silence = decoder.getData();
        this.silence = (silence == null ? new byte[0] : silence);
        this.buffer = buffer;
        this.chunks = chunks;

        // A pending seekTarget is applied first, otherwise the buffer write is scheduled; without
        // a play request the data is only stored and the flag set.
        if (playRequested)
        {
            if (seekTarget > 0)
            {
                int target = seekTarget;
                seekTarget = 0;
                seek(target);
            }
            else
            {
                scheduleDecode();
            }
        }
        else
        {
            playRequested = true;
        }
    }

    /**
     * Resumes or closes the roster controller only when the wake state changes, and posts or
     * cancels a null task on it, tracked by prefetching; without a controller nothing happens.
     */
    private void updateKeepAwake(boolean wake)
    {
        final PlaybackController controller = ServiceLocator.getRoster();
        if (controller == null) {
            return;
        }
        if (keepAwake != wake)
        {
            keepAwake = wake;

            if (wake)
            {
                controller.resume();
            }
            else
            {
                controller.close();
            }
        }

        if ((wake) && (!prefetching))
        {
            prefetching = true;

            controller.post(null);
        }
        else if ((!wake) && (prefetching))
        {
            prefetching = false;

            controller.cancelPost(null);
        }
    }

    /**
     * 解码器取下一块音频数据
     */
    @Override
    public byte[] onData(AudioSession decoder, Object item)
    {
        // Returns null, giving the decoder nothing, for a stale callback, after halt or pause, or
        // during a seek.
        if ((item != current) || (decoder != this.decoder) || (detached) || (waiting)) {
            return null;
        }
        VoiceHistoryItem historyItem = (VoiceHistoryItem)item;
        boolean fill = false;
        byte[] audioData = null;

        synchronized (this)
        {
            // The fill flag is consumed under the lock, and onRemoved is reported only after the
            // lock is released.
            if (needsFill)
            {
                needsFill = false;
                fill = true;
            }
            // Past the last chunk null is returned and chunkIndex stays put; a null entry plays as
            // silence.
            if ((chunks != null) && (chunkIndex >= 0) && (chunks.size() > chunkIndex))
            {
                audioData = (byte[])chunks.get(chunkIndex);
                if (audioData == null)
                {
                    audioData = silence;
                }
                chunkIndex += 1;
            }
        }

        if (fill)
            listener.onRemoved(historyItem);
        return audioData;
    }

    /**
     * Maps the speed's ordinal to the gain given to the decoder: 1 gives 1.25, 2 gives 1.5, any
     * other 1.0.
     */
    private double getSpeedFactor(Speed speed)
    {
        switch (speed.ordinal())
        {
            case 1:
                return 1.25;
            case 2:
                return 1.5;
            default:
                return 1.0;
        }
    }
}
