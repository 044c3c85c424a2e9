// Stand-in for the device's audio output, a Robolectric shadow named in robolectric.properties.
// Robolectric's own AudioTrack reports a playback rate of 0 and never fires marker or periodic
// events. This one reports its sample rate, moves its playback head through the written frames at
// that rate as Robolectric's clock advances, and fires marker and periodic events through
// AudioTrack's own listener path. Pause, stop and flush halt the head; flush drops what is unplayed.
package stubs;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(AudioTrack.class)
public class PlayingAudioTrack extends ShadowAudioTrack {

	private static final int NATIVE_EVENT_MARKER = 3;
	private static final int NATIVE_EVENT_NEW_POS = 4;
	private static final long TICK_MS = 10;

	@RealObject
	private AudioTrack track;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			advance();
		}
	};

	private long writtenFrames;
	private long head;
	private long lastTick;
	private boolean running;
	private int marker;
	private boolean markerArmed;
	private int period;
	private long nextPeriodic;

	@Implementation
	protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
		int written = super.native_write_byte(data, offset, size, format, blocking);
		synchronized (this) {
			// Counts 2 bytes a sample whatever the format, so 8-bit or float PCM gives wrong frame
			// counts, unlike a real AudioTrack.
			writtenFrames += written / (2 * track.getChannelCount());
		}
		return written;
	}

	@Implementation
	protected synchronized int getPlaybackHeadPosition() {
		return (int) head;
	}

	@Implementation
	protected int native_get_playback_rate() {
		return track.getSampleRate();
	}

	@Implementation
	protected synchronized int native_set_marker_pos(int position) {
		marker = position;
		markerArmed = true;
		return 0;
	}

	@Implementation
	protected synchronized int native_set_pos_update_period(int frames) {
		period = frames;
		nextPeriodic = head + frames;
		return 0;
	}

	@Implementation
	protected void play() {
		super.play();
		synchronized (this) {
			if (!running) {
				running = true;
				lastTick = SystemClock.uptimeMillis();
				handler.postDelayed(tick, TICK_MS);
			}
		}
	}

	@Implementation
	protected void native_pause() {
		halt();
	}

	@Implementation
	protected void native_stop() {
		halt();
	}

	@Implementation
	public void native_release() {
		halt();
	}

	@Implementation
	protected void flush() {
		super.flush();
		synchronized (this) {
			writtenFrames = head;
		}
	}

	private synchronized void halt() {
		running = false;
		handler.removeCallbacks(tick);
	}

	/** Moves the head through the written frames for the time passed, and fires due events. */
	private synchronized void advance() {
		if (!running) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// The head moves only in 10 ms ticks of the main looper, jumping where a device's head
		// moves continuously.
		head = Math.min(writtenFrames, head + (now - lastTick) * track.getSampleRate() / 1000);
		lastTick = now;
		if (markerArmed && marker > 0 && head >= marker) {
			markerArmed = false;
			post(NATIVE_EVENT_MARKER);
		}
		if (period > 0 && head >= nextPeriodic) {
			nextPeriodic += period;
			post(NATIVE_EVENT_NEW_POS);
		}
		handler.postDelayed(tick, TICK_MS);
	}

	private void post(int event) {
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track)),
				ClassParameter.from(int.class, event),
				ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0),
				ClassParameter.from(Object.class, null));
	}
}
