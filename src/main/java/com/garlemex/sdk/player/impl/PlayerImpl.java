/*
 * Plays a song through a state machine where each public call (init, play, pause, seek, stop,
 * release) is handed to the current state object, and an illegal call is reported to listeners as
 * a player error instead of thrown. Callbacks from the real player, the buffer manager and the
 * optional live policy update the shared position and buffer progress. Then syncPlayback picks
 * completion, buffer-empty or buffered by comparing the two. A new player enters STARTED, and init
 * moves it through INITIALIZING to READY and starts buffering. Stop resets position and progress,
 * and release frees the real player and live policy and clears pending log records.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.live.LivePolicy;
import com.garlemex.sdk.live.event.LiveStateListener;
import com.garlemex.sdk.log.LogRecord;
import com.garlemex.sdk.log.LogSink;
import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.StreamLimitationException;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.RealPlayerListener;
import com.garlemex.sdk.player.impl.state.AbstractPlayerState;
import com.garlemex.sdk.player.impl.state.PlayerStateBehavior;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;

import org.apache.http.client.ClientProtocolException;

public final class PlayerImpl extends AbstractPlayer
{
    /**
     * Last position reported to this class, clamped to 0..track duration; getPosition reads the
     * real player instead, so the two can differ between progress callbacks.
     */
    private long                       position;
    private PlayerStateBehavior        state;
    private RealPlayer                 realPlayer;
    private BufferManager              bufferManager;
    private BufferManagerFactory       bufferManagerFactory;
    private BufferListener             bufferListener;
    /**
     * Buffered share of the track as a percentage from 0 to 100; it only grows, except for resets
     * to 0 on stop and init.
     */
    private double                     bufferProgress;
    private UrlDecoder                 urlDecoder;
    private LivePolicy                 livePolicy;
    private LiveStateListener          livePolicyListener;
    private LogSink                    logSender;
    /**
     * Listening-time record for the current song; null before init and once it has been handed to
     * the log sink.
     */
    private LogRecord                  listeningTimeLog;
    /**
     * True only when the last decoded stream token was in MOD stream mode; seek does nothing
     * otherwise.
     */
    private boolean                    allowedToSeek;
    private String                     liveStreamKey;
    private String                     streamKey;
    private HeaderGenerator            headerFactory;

    /**
     * Throws InvalidParameterException for a missing collaborator; livePolicy may be null only
     * when liveStreamKey is null, and the live policy is kept and used only when a live stream key
     * is given.
     */
    public PlayerImpl(RealPlayer realPlayer, UrlDecoder urlDecoder,
            BufferManagerFactory bufferManagerFactory, HeaderGenerator headerFactory, LivePolicy livePolicy, LogSink logSender, String liveStreamKey, String streamKey)
    {
        // Assigned directly, not through setState, so StoppedState.onEnter, which calls
        // realPlayer, does not run before realPlayer is set, and no listener sees this placeholder
        // state.
        state = new StoppedState();
        bufferListener = new BufferListener();
        livePolicyListener = new LivePolicyEventHandler();
        if (realPlayer == null)
            throw new InvalidParameterException("PlayerImpl must have a non null realplayer.");
        if (urlDecoder == null)
            throw new InvalidParameterException("PlayerImpl must have a non null urlDecoder.");
        if (bufferManagerFactory == null)
            throw new InvalidParameterException("PlayerImpl must have a non null bufferManagerFactory.");
        if (headerFactory == null)
            throw new InvalidParameterException("PlayerImpl must have a non null headerFactory.");
        if (livePolicy == null && liveStreamKey != null)
            throw new InvalidParameterException("PlayerImpl must have a non null LivePolicy.");
        if (logSender == null)
            throw new InvalidParameterException("PlayerImpl must have a non null LogSender.");
        this.liveStreamKey = liveStreamKey;
        this.streamKey = streamKey;
        this.realPlayer = realPlayer;
        // The listener is registered before any state change so progress and errors from the real
        // player reach this instance from the start.
        this.realPlayer.setRealPlayerListener(new RealPlayerEventHandler());
        this.urlDecoder = urlDecoder;
        this.bufferManagerFactory = bufferManagerFactory;
        this.headerFactory = headerFactory;
        this.logSender = logSender;
        this.logSender.start();
        // Notifies listeners of STARTED; from here init is the call that loads a song.
        setState(new StartedState());
        // The live policy starts last: a failure it reports at once stops and releases a started
        // player.
        if (liveStreamKey != null)
        {
            this.livePolicy = livePolicy;
            this.livePolicy.addListener(livePolicyListener);
            this.livePolicy.start();
        }
    }

    /**
     * Clamps the new position to 0..duration; with syncState true, which only progress callbacks
     * pass, the played delta is added to the listening log. For example a move from 10000 to 12000
     * adds 2000, and once the total passes 30000 the record goes to the log sink and is dropped,
     * so it is sent once per song. Seeks and resets pass false so jumps are not counted as
     * listening.
     */
    private void updatePosition(long newPosition, boolean syncState)
    {
        long previousPosition = position;
        position = newPosition;
        if (newPosition < 0L)
            position = 0L;
        else
        if (newPosition > getTrackDuration())
            position = getTrackDuration();
        if (syncState && listeningTimeLog != null)
        {
            listeningTimeLog.addListeningTime(position - previousPosition);
            if (listeningTimeLog != null && listeningTimeLog.getListeningTime() > 30000L)
            {
                logSender.add(listeningTimeLog);
                listeningTimeLog = null;
            }
        }
    }

    /**
     * Listeners are notified before onEnter runs, so they see each state even when its entry
     * actions move straight on to another one, as InitializingState does.
     */
    private void setState(PlayerStateBehavior newState)
    {
        if (newState == null)
            throw new IllegalStateException("The Player can't have a null state.");
        state = newState;
        notifyPlayerState(state.getPlayerState(), position);
        state.onEnter();
    }

    /**
     * Reports the failure at the current position, then stops through the current state so
     * playback and buffering shut down.
     */
    private void handleError(Exception exception)
    {
        notifyPlayerError(exception, position);
        stop();
    }

    /**
     * Like handleError but reports through the buffer error channel with the current buffer
     * percentage.
     */
    private void handleBufferError(Exception exception)
    {
        notifyBufferError(exception, bufferProgress);
        stop();
    }

    /**
     * Progress may not fall except to exactly 0, which is how stop and init reset it; 50 followed
     * by 40 throws IllegalStateException. The stored value is clamped to 0..100.
     */
    private void setBufferProgress(double value)
    {
        if (value != 0.0D && value < bufferProgress)
            throw new IllegalStateException("Buffer progress can't go backward.");
        bufferProgress = value;
        if (value < 0.0D)
            bufferProgress = 0.0D;
        else
        if (value > 100D)
            bufferProgress = 100D;
    }

    // Playback needs 6% of the track buffered ahead of the position, unless the whole track is buffered.
    private boolean hasEnoughBuffer()
    {
        // Example: duration 200000 and position 50000 give 25%; with 30% buffered the 5-point lead
        // is too short so this returns false, while 31% returns true. With 100% buffered it stays
        // true until the position reaches the end.
        double currentProgress = (100D * position) / getTrackDuration();
        if (bufferProgress == 100D)
        {
            if (currentProgress < 100D)
                return true;
        } else
        if (bufferProgress - currentProgress >= 6D)
            return true;
        return false;
    }

    /**
     * Ignored while stopped. Completion is checked first, so a position at the end wins over the
     * buffer check; the position > 0 test keeps a track at 0 with zero length from counting as
     * complete. An IllegalStateException from a state hook is reported as a player error instead
     * of reaching the callback that triggered the sync.
     */
    private void syncPlayback()
    {
        if (state.getPlayerState() == PlayerState.STOPPED)
            return;
        if (position > 0L && position == getTrackDuration())
            try
            {
                state.onPlaybackCompleted();
            }
            catch (IllegalStateException stateException)
            {
                notifyPlayerError(stateException, position);
            }
        else
        if (!hasEnoughBuffer())
            try
            {
                state.onBufferEmpty();
            }
            catch (IllegalStateException stateException)
            {
                notifyPlayerError(stateException, position);
            }
        else
            try
            {
                state.onBuffered();
            }
            catch (IllegalStateException stateException)
            {
                notifyPlayerError(stateException, position);
            }
    }


    @Override
    public final PlayerState getPlayerState()
    {
        return state.getPlayerState();
    }

    /**
     * Read live from the real player rather than from the cached position field.
     */
    @Override
    public final long getPosition()
    {
        return realPlayer.getPosition();
    }

    @Override
    public final long getTrackDuration()
    {
        return realPlayer.getTrackDuration();
    }

    /**
     * Any exception, not only IllegalStateException, is reported as a player error.
     */
    @Override
    public final void init(long songId, String streamToken)
    {
        try
        {
            state.init(songId, streamToken);
        }
        catch (Exception e)
        {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public final boolean isAllowedToSeek()
    {
        return allowedToSeek;
    }

    @Override
    public final void pause()
    {
        try
        {
            state.pause();
        }
        catch (IllegalStateException e)
        {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public final void play()
    {
        try
        {
            state.play();
        }
        catch (IllegalStateException e)
        {
            notifyPlayerError(e, position);
        }
    }

    @Override
    public final void release()
    {
        try
        {
            state.release();
        }
        catch (IllegalStateException e)
        {
            notifyPlayerError(e, position);
        }
    }

    /**
     * Does nothing unless the stream allows seeking. Targets at or past 6 points behind the buffer
     * edge are pulled back to that point so playback resumes with enough data: duration 200000
     * with 50% buffered sets the limit at 44%, so 190000 becomes floor(44 * 200000 / 100) = 88000
     * while 80000 (40%) is kept. When fully buffered only the duration caps the target.
     */
    @Override
    public final void seek(long seekPosition)
    {
        if (allowedToSeek)
        {
            if (seekPosition < 0L)
                seekPosition = 0L;
            if ((100D * seekPosition) / getTrackDuration() >= bufferProgress - 6D)
            {
                if (bufferProgress == 100D)
                    seekPosition = Math.min(seekPosition, getTrackDuration());
                else
                {
                    seekPosition = (long)Math.floor(((bufferProgress - 6D) * getTrackDuration()) / 100D);
                    if (seekPosition < 0L)
                        seekPosition = 0L;
                }
            }
            // The state is synced before pausing so that a seek to the end completes playback; the
            // prior state is captured after syncing to decide whether to resume. A ready or stopped
            // player has nothing to pause.
            updatePosition(seekPosition, false);
            syncPlayback();
            notifyPlayerProgress(seekPosition);
            PlayerState playerState = getPlayerState();
            if (playerState != PlayerState.READY && playerState != PlayerState.STOPPED)
                pause();
            realPlayer.seek(seekPosition);
            // Resumes only if the player was playing and the new position still has the 6% lead;
            // otherwise it stays paused.
            if (playerState == PlayerState.PLAYING && hasEnoughBuffer())
                play();
        }
    }


    @Override
    public final void setPlayerProgressInterval(long milliseconds)
    {
        realPlayer.setPlayerProgressInterval(milliseconds);
    }

    @Override
    public final void stop()
    {
        try
        {
            state.stop();
        }
        catch (IllegalStateException e)
        {
            notifyPlayerError(e, position);
        }
    }

    private final class RealPlayerEventHandler
        implements RealPlayerListener
    {

        /**
         * The position is updated without counting listening time, then the error is reported and
         * playback stopped.
         */
        @Override
        public final void onRealPlayerError(Exception exception,
                long currentPosition)
        {
            updatePosition(currentPosition, false);
            notifyPlayerError(exception, position);
            stop();
        }

        /**
         * Progress callbacks are the only path that counts listening time; each one re-evaluates
         * the state against the buffer.
         */
        @Override
        public final void onRealPlayerProgressUpdate(long currentPosition)
        {
            updatePosition(currentPosition, true);
            notifyPlayerProgress(position);
            syncPlayback();
        }
    }

    /**
     * Receives all three callbacks of the current buffer manager; InitializingState detaches it
     * from a replaced one.
     */
    private final class BufferListener
        implements OnBufferErrorListener, OnBufferProgressListener, OnBufferStateChangeListener
    {
        @Override
        public final void onBufferError(Exception exception, double progress)
        {
            setBufferProgress(progress);
            notifyBufferError(exception, bufferProgress);
            stop();
        }

        @Override
        public final void onBufferProgress(double progress)
        {
            // Once any data has arrived, the real player is given the track length known to the
            // buffer manager.
            if (progress > 0.0D)
                realPlayer.setTrackLength(bufferManager.getTrackLength());
            setBufferProgress(progress);
            notifyBufferProgress(bufferProgress);
            syncPlayback();
        }

        @Override
        public final void onBufferStateChange(BufferState bufferState,
                double progress)
        {
            setBufferProgress(progress);
            notifyBufferState(bufferState, bufferProgress);
            syncPlayback();
        }

    }

    /**
     * A live connection stops playback with a StreamLimitationException but leaves the player open
     * to a later init; a disconnection reports an OAuthException and also releases the player.
     */
    private final class LivePolicyEventHandler
        implements LiveStateListener
    {
        @Override
        public final void onLiveConnected()
        {
            notifyPlayerError(new StreamLimitationException(), position);
            stop();
        }

        @Override
        public final void onLiveDisconnected()
        {
            notifyPlayerError(new OAuthException(), position);
            stop();
            release();
        }
    }

    /**
     * Terminal state; release is a no-op so repeated calls are harmless.
     */
    private final class ReleasedState extends AbstractPlayerState
    {

        @Override
        public void release()
        {
        }

        /**
         * Frees the real player, stops the live policy when one was set and clears log records not
         * yet sent.
         */
        @Override
        public void onEnter()
        {
            realPlayer.release();
            if (livePolicy != null)
                livePolicy.stop();
            logSender.clear();
        }

        private ReleasedState()
        {
            super(PlayerState.RELEASED);
        }

    }

    /**
     * Resting state after stop; buffer hooks and stop are no-ops so late callbacks and repeated
     * stops are harmless, and init starts a new song.
     */
    private final class StoppedState extends AbstractPlayerState
    {

        @Override
        public void onBufferEmpty()
        {
        }

        @Override
        public void onBuffered()
        {
        }

        @Override
        public void stop()
        {
        }

        @Override
        public void release()
        {
            setState(new ReleasedState());
        }

        /**
         * Halts playback and buffering and zeroes position and progress; 0 passes the backward
         * check in setBufferProgress, so the reset never throws.
         */
        @Override
        public void onEnter()
        {
            realPlayer.stop();
            if (bufferManager != null)
                bufferManager.stopBuffering();
            updatePosition(0L, false);
            setBufferProgress(0.0D);
        }

        @Override
        public void init(long songId, String streamToken)
        {
            setState(new InitializingState(songId, streamToken));
        }

        private StoppedState()
        {
            super(PlayerState.STOPPED);
        }

    }

    /**
     * Entered from PLAYING when the position reaches the duration; the real player is paused and
     * repeated completion syncs are ignored.
     */
    private final class PlaybackCompletedState extends AbstractPlayerState
    {

        @Override
        public void onBufferEmpty()
        {
        }

        @Override
        public void onBuffered()
        {
        }

        @Override
        public void pause()
        {
        }

        /**
         * Rewinds to 0 before entering PLAYING, so play after the end restarts the song.
         */
        @Override
        public void play()
        {
            seek(0L);
            setState(new PlayingState());
        }

        @Override
        public void stop()
        {
            setState(new StoppedState());
        }

        @Override
        public void onEnter()
        {
            realPlayer.pause();
        }

        @Override
        public void onPlaybackCompleted()
        {
        }

        private PlaybackCompletedState()
        {
            super(PlayerState.PLAYBACK_COMPLETED);
        }

    }

    private final class PausedState extends AbstractPlayerState
    {

        @Override
        public void onBufferEmpty()
        {
        }

        @Override
        public void onBuffered()
        {
        }

        @Override
        public void pause()
        {
        }

        /**
         * Goes straight to PLAYING if the 6% lead exists, otherwise waits for data with the real
         * player paused.
         */
        @Override
        public void play()
        {
            if (hasEnoughBuffer())
                setState(new PlayingState());
            else
                setState(new WaitingForDataState());
        }

        @Override
        public void stop()
        {
            setState(new StoppedState());
        }

        @Override
        public void onEnter()
        {
            realPlayer.pause();
        }

        private PausedState()
        {
            super(PlayerState.PAUSED);
        }

    }

    /**
     * The real player is held paused until a buffer sync reports enough data, which moves to
     * PLAYING.
     */
    private final class WaitingForDataState extends AbstractPlayerState
    {

        @Override
        public void onBufferEmpty()
        {
        }

        @Override
        public void onBuffered()
        {
            setState(new PlayingState());
        }

        @Override
        public void pause()
        {
            setState(new PausedState());
        }

        @Override
        public void stop()
        {
            setState(new StoppedState());
        }

        @Override
        public void onEnter()
        {
            realPlayer.pause();
        }

        private WaitingForDataState()
        {
            super(PlayerState.WAITING_FOR_DATA);
        }

    }

    private final class PlayingState extends AbstractPlayerState
    {

        /**
         * Running out of lead pauses the real player through WAITING_FOR_DATA until onBuffered.
         */
        @Override
        public void onBufferEmpty()
        {
            setState(new WaitingForDataState());
        }

        @Override
        public void onBuffered()
        {
        }

        @Override
        public void pause()
        {
            setState(new PausedState());
        }

        @Override
        public void play()
        {
        }

        @Override
        public void stop()
        {
            setState(new StoppedState());
        }

        /**
         * The track length is pushed from the buffer manager before each start, as
         * onBufferProgress also does.
         */
        @Override
        public void onEnter()
        {
            realPlayer.setTrackLength(bufferManager.getTrackLength());
            realPlayer.play();
        }

        @Override
        public void onPlaybackCompleted()
        {
            setState(new PlaybackCompletedState());
        }

        private PlayingState()
        {
            super(PlayerState.PLAYING);
        }

    }

    /**
     * Entered by InitializingState before buffering starts; buffer hooks are no-ops until play,
     * which picks PLAYING or WAITING_FOR_DATA by the 6% rule.
     */
    private final class ReadyState extends AbstractPlayerState
    {

        @Override
        public void onBufferEmpty()
        {
        }

        @Override
        public void onBuffered()
        {
        }

        @Override
        public void stop()
        {
            setState(new StoppedState());
        }

        @Override
        public void play()
        {
            if (hasEnoughBuffer())
                setState(new PlayingState());
            else
                setState(new WaitingForDataState());
        }

        @Override
        public void onEnter()
        {
        }

        private ReadyState()
        {
            super(PlayerState.READY);
        }

    }

    private final class InitializingState extends AbstractPlayerState
    {

        @Override
        public void stop()
        {
            setState(new StoppedState());
        }

        /**
         * Runs in two phases: failures in token decoding and header generation are reported as
         * player errors, while failures creating or starting the buffer manager are reported as
         * buffer errors; both then stop the player, which moves it to STOPPED.
         */
        @Override
        public void onEnter()
        {
            String url;
            byte[] headers;
            try
            {
                // The live policy is told of the song before the token is decoded.
                if (livePolicy != null)
                    livePolicy.onSongPlayed(songId);
                // The live stream key, when present, is used for decoding instead of the regular
                // stream key; results are stored under the real player's id and read back below.
                urlDecoder.decodeStreamToken(streamToken, liveStreamKey != null ? liveStreamKey : streamKey, realPlayer.getId());
                url = urlDecoder.getUrl(realPlayer.getId());
                realPlayer.init(songId);
                UrlDecoder.StreamMode streamMode = urlDecoder.getStreamMode(realPlayer.getId());
                allowedToSeek = streamMode == UrlDecoder.StreamMode.MOD;
                headers = headerFactory.generateHeader(songId, streamToken);
            }
            catch (InvalidStreamTokenException e)
            {
                handleError(e);
                return;
            }
            catch (NotAllowedToPlayThatSongException e)
            {
                handleError(e);
                return;
            }
            catch (IllegalStateException e)
            {
                handleError(e);
                return;
            }
            catch (RuntimeException e)
            {
                handleError(e);
                return;
            }
            catch (HeaderCreationException e)
            {
                handleError(e);
                return;
            }
            try
            {
                // Listeners are detached from the previous buffer manager so its late callbacks no
                // longer reach this player.
                if (bufferManager != null)
                {
                    bufferManager.setOnBufferErrorListener(null);
                    bufferManager.setOnBufferProgressListener(null);
                    bufferManager.setOnBufferStateChangeListener(null);
                }
                bufferManager = bufferManagerFactory.createBufferManager(url, headers);
                bufferManager.setOnBufferErrorListener(bufferListener);
                bufferManager.setOnBufferProgressListener(bufferListener);
                bufferManager.setOnBufferStateChangeListener(bufferListener);
                // A fresh listening record per song carries its stream mode and preview flag.
                listeningTimeLog = new LogRecord(songId, urlDecoder.getStreamMode(realPlayer.getId()), urlDecoder.isPreviewUrl(realPlayer.getId()));
                setBufferProgress(0.0D);
                updatePosition(0L, false);
                // READY is entered before startBuffering, so any buffer callback, even one fired
                // during startBuffering, finds a state whose buffer hooks do nothing.
                setState(new ReadyState());
                bufferManager.startBuffering();
            }
            catch (ClientProtocolException e)
            {
                handleBufferError(e);
            }
            catch (URISyntaxException e)
            {
                handleBufferError(e);
            }
            catch (IOException e)
            {
                handleBufferError(e);
            }
        }

        private String streamToken;
        private long songId;

        private InitializingState(long songId, String streamToken)
        {
            super(PlayerState.INITIALIZING);
            this.songId = songId;
            this.streamToken = streamToken;
        }
    }

    /**
     * Initial state after construction, where init loads the first song and stop moves to STOPPED.
     */
    private final class StartedState extends AbstractPlayerState
    {

        @Override
        public void stop()
        {
            setState(new StoppedState());
        }

        @Override
        public void init(long songId, String streamToken)
        {
            setState(new InitializingState(songId, streamToken));
        }

        @Override
        public void onEnter()
        {
        }

        private StartedState()
        {
            super(PlayerState.STARTED);
        }

    }

}
