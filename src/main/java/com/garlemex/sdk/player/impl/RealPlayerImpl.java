package com.garlemex.sdk.player.impl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.garlemex.sdk.player.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.TooManyPlayersExceptions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

public class RealPlayerImpl extends AbstractRealPlayer {
    static {
        // The native methods below are unusable until this library is loaded, so it happens once
        // when the class is first loaded.
        System.loadLibrary("deezer");
    }

    /** The time spent reading data. */
    private static long totalReadTime = 0;

    /** Silence buffer. */
    private static final byte[] silenceBuffer = new byte[2048];

    /** The path of the file in which the stream is buffered. */
    private String audioFilePath = null;
    /** The track length. */
    private long trackLength = -1L;
    /** The current position within the deezer audio stream. */
    private long streamPosition = -1L;
    /** The MD5 digest of the song id, handed to the native player. */
    private byte[] digest = null;
    /** The underlying native Android {@see AudioTrack} object. */
    private AudioTrack audioTrack = null;

    private AudioReader reader = new AudioReader();
    private AudioWriter writer = new AudioWriter();
    private PlaybackListener positionListener = new PlaybackListener();

    private Object stateLock = new Object();
    private Object readLock = new Object();

    private int notificationMarker = 1;
    private int progressIntervalMs = 1000;
    private boolean started = false;
    private long positionOffset = 0;
    private boolean endReached = false;
    private int pendingFrames = 0;
    private final Object audioReadyMonitor = new Object();

    private int playerId = -100;

    /**
     * Reader object.
     */
    private final class AudioReader implements Runnable {
        private int mode = 1;

        public final void setMode(int newMode) {
            mode = newMode;
        }

        @Override
        public final void run() {
            int result = 0;
            synchronized (readLock) {
                long time = System.currentTimeMillis();
                try {
                    if (streamPosition != -1) {
                        for (;;) {
                            // Polls the native side every 100 ms until it returns non-zero; -1
                            // marks end of stream and -2 refusal to play, other non-zero values
                            // just end the loop.
                            result = cGetAudio(RealPlayerImpl.this, streamPosition, mode);
                            if (result != 0) {
                                break;
                            }
                            // Wait before asking the native code again
                            Thread.sleep(100);
                        }
                    }
                } catch (Exception e) {
                    // the read ends; the result read so far is handled below
                }

                // On end of stream a 2048-byte silence chunk is written through the writer on this
                // thread, so the marker advances and the last real frames drain.
                if (result == -1) {
                    // XXX silence buffer should depend on stream format
                    endReached = true;
                    writer.setChunk(silenceBuffer, 0, silenceBuffer.length, streamPosition);
                    writer.run();
                } else if (result == -2) {
                    // Refusal is reported through the listener; no silence is written and no
                    // further read is scheduled.
                    notifyError(new NotAllowedToPlayThatSongException());
                }
                // The total is static, so it is shared by every instance and reset by any
                // instance's init().
                totalReadTime += System.currentTimeMillis() - time;
            }
        }
    }

    /**
     * Writer object.
     */
    private final class AudioWriter implements Runnable {
        private byte[] data;
        private int offset;
        private int length;
        private long position;

        public final void setChunk(byte[] data, int offset, int length, long position) {
            this.data = data;
            this.offset = offset;
            this.length = length;
            this.position = position;
        }

        @Override
        public final void run() {
            // Holds stateLock so a chunk is never written while seek(), stop() or release() is
            // swapping or releasing the track.
            synchronized (stateLock) {
                if (audioTrack != null) {
                    // The marker is moved back by the largest chunk seen, so onMarkerReached asks
                    // for more data about one chunk before the queued audio runs out.
                    audioTrack.setNotificationMarkerPosition(notificationMarker - pendingFrames);
                    // A chunk tagged with a stale stream position (after seek or stop) is dropped
                    // rather than played.
                    if (position == streamPosition) {
                        audioTrack.write(data, offset, length);
                    }
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        // Frames are counted as bytes / 4: 16-bit stereo, 2 bytes x 2 channels, so
                        // a 4096-byte chunk is 1024 frames.
                        pendingFrames = pendingFrames > (length / 4) ? pendingFrames : (length / 4);
                        // XXX frame size depend on stream format
                        notificationMarker += (length / 4);
                    }
                    // A stale position means this track no longer matches the stream, so it is
                    // flushed and released here.
                    if (position != streamPosition) {
                        audioTrack.flush();
                        audioTrack.release();
                    }
                }
            }
        }
    }

    /** Internal object used to signal audio creation. */
    private final class CreationSignal {
        private boolean created = false;

        public final void signal() {
            created = true;
        }

        public final void reset() {
            created = false;
        }

        public final boolean isSignalled() {
            return created;
        }
    }

    /** Internal object monitoring audio playback progress. */
    private final class PlaybackListener implements AudioTrack.OnPlaybackPositionUpdateListener {

        @Override
        public final void onMarkerReached(AudioTrack track) {
            // Callbacks from a track that has since been replaced are ignored.
            if (track == audioTrack) {
                // Mode 1 requests a normal refill; play() and seek() use 20 for the first read.
                reader.setMode(1);
                new Thread(reader).start();
            }
        }

        @Override
        public final void onPeriodicNotification(AudioTrack track) {
            // After end of stream, progress is reported only within 300 ms of the end, and then as
            // the full duration, so listeners see the track finish exactly.
            if (endReached) {
                long pos = getPosition(), duration = getTrackDuration();
                if (pos >= duration - 300) {
                    notifyProgress(getTrackDuration());
                }
            } else {
                notifyProgress(getPosition());
            }
        }
    }

    /**
     * Constructor.
     *
     * @param audioFilePath the path of the file in which the stream is buffered
     * @throws TooManyPlayersExceptions
     */
    public RealPlayerImpl(String audioFilePath) throws TooManyPlayersExceptions {
        super();
        this.audioFilePath = audioFilePath;
        // A return of -2 means the native side refuses another player; other negative ids leave
        // the player without an audio track in init().
        playerId = cCreate(this);
        if (playerId == -2) {
            throw new TooManyPlayersExceptions();
        }
    }

    @Override
    public int getId() {
        return this.playerId;
    }

    @Override
    public long getPosition() {
        long result = 0L;
        if (audioTrack != null) {
            try {
                // Head position in frames times 1000 over the sample rate gives ms, e.g. 88200
                // frames at 44100 Hz is 2000 ms; positionOffset adds the seek target. Returns 0
                // with no track or when the track is in an illegal state.
                result = (this.audioTrack.getPlaybackHeadPosition() * 1000L) / this.audioTrack.getPlaybackRate();
                result += this.positionOffset;
            } catch (IllegalStateException e) { }
        }
        return result;
    }

    @Override
    public long getTrackDuration() {
        // Track length is held in stream units of 16 per ms; seek() uses the same factor.
        return this.trackLength / 16;
    }

    @Override
    public void init(long songId) {
        started = false;
        endReached = false;
        notificationMarker = 1;
        streamPosition = songId;
        pendingFrames = 0;
        totalReadTime = 0;

        try {
            MessageDigest hashFun = MessageDigest.getInstance("MD5");
            // The native start call receives an MD5 of the decimal song id, so init() must
            // run before play().
            digest = hashFun.digest(Long.toString(songId).getBytes());
        } catch (NoSuchAlgorithmException e) {
            // Nothing we can do here, this should not happen
            digest = null;
            // MD5 is always present on the platform, so a failure is treated as fatal.
            throw new RuntimeException("Unexpected exception during MD5 digest", e);
        }

        /* Create the audio track */
        if (playerId >= 0) {
            createAudioTrack();
        }
    }

    /**
     * Callback called by the native code when audio data are received.
     * @param data audio data
     * @param offset data offset
     * @param length data length
     * @param position associated file position
     */
    public final void onDataReceived(byte[] data, int offset, int length, long position) {
        // Each chunk is written on its own thread by its own writer, so a chunk arriving before
        // the previous thread has run does not replace it.
        AudioWriter chunkWriter = new AudioWriter();
        chunkWriter.setChunk(data, offset, length, position);
        new Thread(chunkWriter).start();
    }

    @Override
    public void pause() {
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    @Override
    public void play() {
        synchronized (audioReadyMonitor) {
            // Waits at most 2 s for createAudioTrack's thread to publish a track; without one,
            // before init() or after stop(), play() is refused.
            if (audioTrack == null) {
                try {
                    audioReadyMonitor.wait(2000);
                } catch (InterruptedException e) { }
            }
            if (audioTrack == null) {
                throw new IllegalStateException("No audio track to play: init() first");
            }
        }
        audioTrack.play();

        // Only the first play() after init() starts the native stream and the reader; later
        // calls just resume the track.
        if (!started) {
            started = true;
            cStart(this.audioFilePath, this.trackLength, this.digest, this);
            audioTrack.setPlaybackPositionUpdateListener(positionListener);
            setPlayerProgressInterval(progressIntervalMs);
            reader.setMode(20);
            Thread readerThread = new Thread(reader);
            readerThread.setPriority(Thread.MIN_PRIORITY);
            readerThread.start();
        }
    }

    @Override
    public void release() {
        synchronized (stateLock) {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
                this.positionOffset = 0L;
            }
            // The native player is released even when no audio track exists.
            cRelease(this);
        }
    }

    @Override
    public void seek(long position) throws IndexOutOfBoundsException {
        synchronized (stateLock) {
            if (audioTrack != null) {
                // Do seek in track
                long newStreamPosition = cSeek(this, 16 * position);
                if (newStreamPosition != -1) {
                    // Flush audio pipeline if seek succeeded
                    audioTrack.flush();
                    audioTrack.stop();
                    audioTrack.release();
                    createAudioTrack();
                    // The new track's head starts at 0, so the reached stream position, back in
                    // ms, becomes the offset getPosition() adds.
                    positionOffset = (newStreamPosition / 16);
                    pendingFrames = 0;
                    endReached = false;
                    notificationMarker = 1;
                    audioTrack.setNotificationMarkerPosition(notificationMarker);
                    audioTrack.setPlaybackPositionUpdateListener(positionListener);
                    setPlayerProgressInterval(progressIntervalMs);
                    reader.setMode(20);
                    Thread readerThread = new Thread(reader);
                    readerThread.start();
                }
            }
        }
    }

    @Override
    public void setPlayerProgressInterval(long interval) {
        this.progressIntervalMs = (int) interval;
        if (audioTrack != null) {
            // The ms interval is converted to frames, e.g. 1000 ms at 44100 Hz gives a period of
            // 44100 frames.
            audioTrack.setPositionNotificationPeriod(this.progressIntervalMs * audioTrack.getPlaybackRate() / 1000);
        }

    }

    @Override
    public void setTrackLength(long trackLength) {
        this.trackLength = trackLength;
    }

    @Override
    public void stop() {
        synchronized (stateLock) {
            streamPosition = -1L;
            if (audioTrack != null) {
                // An uninitialised track is neither stopped nor released.
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                    audioTrack.flush();
                    audioTrack.release();
                    // A released track is not kept: the next init() creates a new one.
                    audioTrack = null;
                    started = false;
                    this.positionOffset = 0L;
                }
            }
            cStop(this);
        }
    }

    private void createAudioTrack() {
        final CreationSignal creation = new CreationSignal();

        try {
            final AtomicBoolean ready = new AtomicBoolean();
            ready.set(true);
            // The track is built on a max-priority thread; the caller waits for it under
            // audioReadyMonitor so play() sees the new track.
            Thread t = new Thread() {
                @Override
                public final void run() {
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                    synchronized (audioReadyMonitor) {
                        int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                        // The buffer is ten times the minimum for 44.1 kHz 16-bit stereo, matching
                        // the 4-bytes-per-frame count used by the writer.
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, (bufferSize * 10), AudioTrack.MODE_STREAM);
                        creation.signal();
                        ready.set(false);
                        audioReadyMonitor.notifyAll();
                    }
                }
            };
            t.start();
            synchronized (audioReadyMonitor) {
                // The flag is cleared under the same monitor, so if creation already finished the
                // caller skips the wait; otherwise it waits at most 2 s.
                if (ready.get()) {
                    audioReadyMonitor.wait(2000);
                }
            }
        } catch (Exception e) {
            creation.reset();
        }
        // Throws when creation did not finish within the wait or the wait was interrupted, even if
        // the thread completes later.
        if (!creation.isSignalled()) {
            throw new IllegalStateException("Failed to create Audio Player");
        }
    }

    
    /*
     * ==========================================
     * Native method definition
     * ==========================================
     */
	public native int cCreate(RealPlayerImpl writer);
	public native int cStart(String audioFilePath, long trackLength, byte[] digest, RealPlayerImpl writer);
    public native int cGetAudio(RealPlayerImpl reader, long position, int mode);
    public native long cSeek(RealPlayerImpl player, long time);
	public native void cStop(RealPlayerImpl reader);
	public native void cRelease(RealPlayerImpl reader);
}
