/*
 * Tests the player end to end on Robolectric against the stage's server: playing to the end,
 * pause, seek, stop and restart, and calls refused by state or after release. It also covers bad
 * stream tokens, refused streams, the cap on players, buffering gated by the network checker,
 * downloads past a failed request or ignored ranges, the audio writes of RealPlayerImpl, and the
 * wake lock. PlayerEvents records what each player reports, and Host.idleUntil runs the main
 * looper while a test waits on a condition.
 */
package com.garlemex.sdk.player.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.garlemex.sdk.player.InvalidStreamTokenException;
import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.StreamTokenAlreadyDecodedException;
import com.garlemex.sdk.player.TooManyPlayersExceptions;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.networkcheck.AbstractNetworkChecker;
import host.Host;
import host.PlayerEvents;
import host.Stage;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private Stage stage;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
		server = stage.server;
		// one wake lock counts the players of the process: start each test with a fresh one
		ReflectionHelpers.setStaticField(DefaultPlayerFactory.class, "wakeLockListener", null);
	}

	@After
	public void tearDown() {
		stage.close();
	}

	private Player createPlayer() throws Exception {
		return stage.createPlayer(stage.user.accessToken, null);
	}

	/**
	 * Waits up to 30 seconds until the player both plays and has reached the position in
	 * milliseconds, so a position held over from before a pause or stop does not count alone.
	 */
	private static void playUntil(Player player, long position) throws InterruptedException {
		Host.idleUntil(() -> player.getPlayerState() == PlayerState.PLAYING && player.getPosition() >= position, 30);
	}

	@Test
	public void playsATrackToItsEnd() throws Exception {
		// A MOD track (mode 0) of 31 seconds; its id is the one the listening log must name.
		StandInServer.Track track = server.addTrack(3135556, 31000, 0, true);
		Player player = createPlayer();
		PlayerEvents events = new PlayerEvents(player);

		player.init(track.id, stage.token(track));
		player.play();
		Host.idleUntil(() -> player.getPlayerState() == PlayerState.PLAYBACK_COMPLETED, 120);

		// remove drops the first WAITING_FOR_DATA if there is one, so the order is checked whether
		// or not the player had to wait.
		List<PlayerState> states = new ArrayList<PlayerState>(events.states);
		states.remove(PlayerState.WAITING_FOR_DATA);
		assertEquals(List.of(PlayerState.INITIALIZING, PlayerState.READY, PlayerState.PLAYING,
				PlayerState.PLAYBACK_COMPLETED), states);
		// one a second until the decoder, two seconds ahead, has read all (the one at 29 s races with
		// that read), then the end
		assertTrue(events.progress.size() >= 29);
		// The last progress reported equals the track's duration, which is at least 31000 ms.
		assertEquals(player.getTrackDuration(), (long) events.progress.get(events.progress.size() - 1));
		assertTrue(player.getTrackDuration() >= 31000);
		assertTrue(events.bufferStates.contains(BufferState.STOPPED));
		assertTrue(events.errors.isEmpty());
		Host.idleUntil(() -> !server.listeningLogs.isEmpty(), 20);
		// After the end, the play is logged once, as the id followed by 0 and 0 for a MOD stream.
		assertEquals(List.of(track.id + "|0|0"), server.listeningLogs);
	}

	@Test
	public void pausesAndPlaysAgain() throws Exception {
		StandInServer.Track track = server.addTrack(1, 20000, 0, true);
		Player player = createPlayer();
		player.init(track.id, stage.token(track));
		player.play();
		playUntil(player, 2000);

		player.pause();
		assertEquals(PlayerState.PAUSED, player.getPlayerState());
		long paused = player.getPosition();
		// Host.idle runs 2000 ms of main-looper time in 100 ms steps; a paused player's position
		// must not move through it.
		Host.idle(2000);
		assertEquals(paused, player.getPosition());

		player.play();
		// Playing again resumes from the paused position, not from the start.
		Host.idleUntil(() -> player.getPosition() >= paused + 1000, 30);
		assertEquals(PlayerState.PLAYING, player.getPlayerState());
	}

	@Test
	public void seeksInAModStreamOnly() throws Exception {
		StandInServer.Track mod = server.addTrack(1, 20000, 0, true);
		StandInServer.Track radio = server.addTrack(2, 20000, 1, true);
		Player player = createPlayer();
		PlayerEvents events = new PlayerEvents(player);
		player.init(mod.id, stage.token(mod));
		Host.idleUntil(() -> events.bufferStates.contains(BufferState.STOPPED), 30);
		// a seek before playing is no error, nor is one once stopped (below)
		player.seek(3000);
		player.play();
		playUntil(player, 1000);

		assertTrue(player.isAllowedToSeek());
		player.seek(12000);
		// The seek reports its target as progress at once, before playback moves on.
		assertEquals(12000L, (long) events.progress.get(events.progress.size() - 1));
		long position = player.getPosition();
		// Right after the seek, the position is at the target or less than half a second past it.
		assertTrue(position >= 12000 && position < 12500);
		playUntil(player, 13000);

		player.stop();
		player.seek(1000);
		assertTrue(events.errors.isEmpty());
		// The same player takes a RADIO track (mode 1) after stop; on that stream, seeking is not
		// allowed.
		player.init(radio.id, stage.token(radio));
		player.play();
		playUntil(player, 1000);
		assertFalse(player.isAllowedToSeek());
		long before = player.getPosition();
		player.seek(before + 8000);
		// A seek eight seconds ahead is ignored: the position stays within a second of where it
		// was.
		assertTrue(player.getPosition() < before + 1000);
	}

	@Test
	public void stopsAndStartsAgain() throws Exception {
		StandInServer.Track track = server.addTrack(1, 20000, 0, true);
		Player player = createPlayer();
		PlayerEvents events = new PlayerEvents(player);
		player.init(track.id, stage.token(track));
		player.play();
		playUntil(player, 1000);
		// a stopped download goes on reporting until it ends: let it end first
		Host.idleUntil(() -> events.bufferStates.contains(BufferState.STOPPED), 30);

		player.stop();
		assertEquals(PlayerState.STOPPED, player.getPlayerState());
		// init after stop makes the player READY at once, with no waiting.
		player.init(track.id, stage.token(track));
		assertEquals(PlayerState.READY, player.getPlayerState());
		player.play();
		Host.idleUntil(() -> player.getPlayerState() == PlayerState.PLAYING, 30);
		long restarted = player.getPosition();
		// A restarted track starts from its beginning, under one second in.
		assertTrue(restarted < 1000);
		playUntil(player, restarted + 1000);
	}

	@Test
	public void rejectsCallsItsStateDoesNotAllowUntilReleased() throws Exception {
		StandInServer.Track track = server.addTrack(1, 20000, 0, true);
		Player player = createPlayer();
		PlayerEvents events = new PlayerEvents(player);

		// play before any init is refused with an IllegalStateException and leaves the player
		// STARTED.
		player.play();
		assertEquals(PlayerState.STARTED, player.getPlayerState());
		assertTrue(events.errors.get(0) instanceof IllegalStateException);

		// no init first: its download would go on reporting to the released player, adding errors
		player.stop();
		player.release();
		assertEquals(PlayerState.RELEASED, player.getPlayerState());
		player.init(track.id, stage.token(track));
		player.play();
		assertEquals(PlayerState.RELEASED, player.getPlayerState());
		// Three errors in all: the early play's and two more, the last one an
		// IllegalStateException.
		assertEquals(3, events.errors.size());
		assertTrue(events.errors.get(2) instanceof IllegalStateException);
	}

	@Test
	public void stopsOnAStreamTokenItCannotUse() throws Exception {
		StandInServer.Track radio = server.addTrack(2, 20000, 1, true);
		Player player = createPlayer();
		PlayerEvents events = new PlayerEvents(player);

		// A string the player cannot use as a stream token is reported as
		// InvalidStreamTokenException and leaves the player STOPPED.
		player.init(2, "bm90IGEgdG9rZW4");
		assertTrue(events.errors.get(0) instanceof InvalidStreamTokenException);
		assertEquals(PlayerState.STOPPED, player.getPlayerState());

		player.init(radio.id, stage.token(radio));
		assertEquals(PlayerState.READY, player.getPlayerState());
		Host.idleUntil(() -> events.bufferStates.contains(BufferState.STOPPED), 30);
		player.stop();
		// The same stream token given a second time is refused with
		// StreamTokenAlreadyDecodedException, so each token works only once.
		player.init(radio.id, stage.token(radio));
		assertTrue(events.reported(StreamTokenAlreadyDecodedException.class));
		assertEquals(PlayerState.STOPPED, player.getPlayerState());
	}

	@Test
	public void stopsWhenTheServerRefusesTheStream() throws Exception {
		Player player = createPlayer();
		PlayerEvents events = new PlayerEvents(player);

		// A stream token built straight from a URL the server answers with an error; the player
		// reports a buffer error and ends STOPPED.
		player.init(404, StandInServer.streamToken(server.baseUrl() + "stream/404|0|0", stage.user.accessToken));
		Host.idleUntil(() -> !events.bufferErrors.isEmpty() && player.getPlayerState() == PlayerState.STOPPED, 30);
	}

	@Test
	public void refusesPlayersPastTheNativeMaximum() throws Exception {
		Player first = createPlayer();
		try {
			// Twenty players more than the first must hit TooManyPlayersExceptions at some point;
			// reaching fail means none was refused.
			for (int i = 0; i < 20; i++) {
				createPlayer();
			}
			fail();
		} catch (TooManyPlayersExceptions expected) {
		}
		first.stop();
		first.release();
		// Releasing the first player frees a place, so one more can be created while the others
		// stay.
		createPlayer();
	}

	/** The app's network checker: it reports what the test says. */
	private static final class SwitchableChecker extends AbstractNetworkChecker {
		/**
		 * online is volatile so a value set by the test is seen on whatever thread checks the
		 * network.
		 */
		volatile boolean online;
		int checks;

		@Override
		public void checkNetworkState(Context context) {
			// Each check is counted, then reports the state the test chose.
			checks++;
			updateNetworkState(online);
		}
	}

	/**
	 * Broadcasts a connectivity change and runs the main looper, so the receivers have handled it
	 * before this returns.
	 */
	private void connectivityChanged() {
		stage.application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buffersOnlyWhileTheNetworkIsAvailable() throws Exception {
		StandInServer.Track track = server.addTrack(1, 20000, 0, true);
		SwitchableChecker checker = new SwitchableChecker();
		// Players from this factory buffer only while the switchable checker reports the network.
		DefaultPlayerFactory factory = new DefaultPlayerFactory(stage.application, stage.connect(stage.user.accessToken), checker);
		Player player = stage.keep(factory.createPlayer());
		PlayerEvents events = new PlayerEvents(player);
		// The checker starts offline, so after this first broadcast the network counts as
		// unavailable.
		connectivityChanged();
		assertFalse(checker.isNetworkAvailable());

		player.init(track.id, stage.token(track));
		// Half a second with no buffer progress shows that init does not download while offline.
		Thread.sleep(500);
		assertTrue(events.bufferProgress.isEmpty());

		checker.online = true;
		connectivityChanged();
		// Going online starts the download at once: its first buffer state is STARTED.
		assertEquals(BufferState.STARTED, events.bufferStates.get(0));
		Host.idleUntil(() -> events.bufferStates.contains(BufferState.STOPPED), 30);
		assertFalse(events.bufferProgress.isEmpty());

		// a download waiting for the network ends once stopped
		checker.online = false;
		connectivityChanged();
		player.stop();
		player.init(track.id, stage.token(track));
		// Names the inner DownloadRunnable class so the threads running it can be found by their
		// stack frames.
		String download = StreamingBufferManager.class.getName() + "$DownloadRunnable";
		// Offline, the new download's thread waits in run for the network.
		Host.idleUntil(() -> Host.threadIn(download, "run") == Thread.State.WAITING, 10);
		player.stop();
		// Stopping the player ends that waiting thread.
		Host.idleUntil(() -> Host.threadIn(download, "run") == null, 10);

		factory.unregisterConnectionStateListener();
		connectivityChanged();
		// Three checks, one for each broadcast before unregistering; the broadcast after it causes
		// none.
		assertEquals(3, checker.checks);
		// a factory given no checker has no listener to unregister
		new DefaultPlayerFactory(stage.application, stage.connect(stage.user.accessToken), null)
				.unregisterConnectionStateListener();
	}

	@Test
	public void buffersAWholeTrackPastAFailedRequestOrAServerIgnoringRanges() throws Exception {
		StandInServer.Track failingOnce = server.addTrack(1, 20000, 0, true);
		StandInServer.Track whole = server.addTrack(2, 20000, 0, true);
		whole.ranges = false;
		// The first request for track 1's stream fails once, and track 2's server sends the whole
		// file without ranges; both tracks must still buffer to the end without a buffer error.
		server.failOnce.add("/stream/1");
		Player player = createPlayer();
		PlayerEvents events = new PlayerEvents(player);

		for (StandInServer.Track track : List.of(failingOnce, whole)) {
			// Clearing the buffer states makes the wait below see this track's STOPPED, not the
			// previous one's.
			events.bufferStates.clear();
			player.init(track.id, stage.token(track));
			Host.idleUntil(() -> events.bufferStates.contains(BufferState.STOPPED), 30);
			assertTrue(events.bufferErrors.isEmpty());
			player.stop();
		}
	}

	@Test
	public void realPlayerWritesEachChunkAndPlaysOnlyALiveTrack() throws Exception {
		// RealPlayerImpl is driven directly here, with no download and no Player.
		RealPlayerImpl realPlayer = new RealPlayerImpl("buffer.dz");
		List<Byte> written = new CopyOnWriteArrayList<Byte>();
		// The listener records the first byte of each chunk written to an AudioTrack; it is
		// registered statically on ShadowAudioTrack, so the finally block removes it.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data[0]);
		ShadowAudioTrack.addAudioDataListener(listener);
		try {
			// no track before init: play is refused, not waited on for ever
			AtomicBoolean refused = new AtomicBoolean();
			// play runs on its own thread, joined for at most ten seconds, so a play that waited
			// for ever would fail the assert instead of hanging the test.
			Thread playing = new Thread(() -> {
				try {
					realPlayer.play();
				} catch (IllegalStateException expected) {
					refused.set(true);
				}
			});
			playing.start();
			playing.join(10000);
			assertTrue(refused.get());

			realPlayer.init(1);
			// Each chunk is filled with one byte value, so the set of first bytes shows both
			// chunks were written, whatever their order.
			realPlayer.onDataReceived(new byte[] { 1, 1, 1, 1 }, 0, 4, 1);
			realPlayer.onDataReceived(new byte[] { 2, 2, 2, 2 }, 0, 4, 1);
			Host.idleUntil(() -> written.size() == 2, 10);
			assertEquals(Set.of((byte) 1, (byte) 2), Set.copyOf(written));

			// once stopped, its released track is not touched
			realPlayer.stop();
			// pause and seek after stop must return without throwing.
			realPlayer.pause();
			realPlayer.seek(0);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(listener);
			realPlayer.release();
		}
	}

	@Test
	public void holdsTheWakeLockFromInitUntilStopped() throws Exception {
		StandInServer.Track track = server.addTrack(1, 20000, 0, true);
		Player player = createPlayer();

		player.init(track.id, stage.token(track));
		// init takes the wake lock before playback starts, and play keeps it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		player.play();
		Host.idleUntil(() -> player.getPlayerState() == PlayerState.PLAYING, 30);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		player.stop();
		// stop lets the wake lock go.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
