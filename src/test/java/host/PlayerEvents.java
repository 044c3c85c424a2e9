/*
 * Records, in the order they arrive, everything a player reports to the app, one list per kind of
 * report, so tests can assert on states, progress, errors and buffer events after the fact. The
 * constructor registers the object for all six kinds of report. Each callback keeps only its main
 * value and drops the position or buffer value passed with it.
 */
package host;

import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what a player reports to the app. */
public final class PlayerEvents implements OnPlayerStateChangeListener, OnPlayerProgressListener,
		OnPlayerErrorListener, OnBufferProgressListener, OnBufferStateChangeListener, OnBufferErrorListener {

	/**
	 * Copy-on-write lists let the test read and iterate them while the player's threads append to
	 * them.
	 */
	public final List<PlayerState> states = new CopyOnWriteArrayList<PlayerState>();
	public final List<Long> progress = new CopyOnWriteArrayList<Long>();
	public final List<Exception> errors = new CopyOnWriteArrayList<Exception>();
	public final List<Double> bufferProgress = new CopyOnWriteArrayList<Double>();
	public final List<BufferState> bufferStates = new CopyOnWriteArrayList<BufferState>();
	public final List<Exception> bufferErrors = new CopyOnWriteArrayList<Exception>();

	/** Listens to all that the player reports. */
	public PlayerEvents(Player player) {
		player.addOnPlayerStateChangeListener(this);
		player.addOnPlayerProgressListener(this);
		player.addOnPlayerErrorListener(this);
		player.addOnBufferProgressListener(this);
		player.addOnBufferStateChangeListener(this);
		player.addOnBufferErrorListener(this);
	}

	public void onPlayerStateChange(PlayerState state, long position) {
		states.add(state);
	}

	public void onPlayerProgress(long position) {
		progress.add(position);
	}

	public void onPlayerError(Exception error, long position) {
		errors.add(error);
	}

	public void onBufferProgress(double value) {
		bufferProgress.add(value);
	}

	public void onBufferStateChange(BufferState state, double value) {
		bufferStates.add(state);
	}

	public void onBufferError(Exception error, double value) {
		bufferErrors.add(error);
	}

	/** @return whether an error of the given type was reported */
	public boolean reported(Class<? extends Exception> type) {
		// Only player errors are searched, not buffer errors; isInstance also matches subclasses
		// of the type.
		for (Exception error : errors) {
			if (type.isInstance(error)) {
				return true;
			}
		}
		return false;
	}
}
