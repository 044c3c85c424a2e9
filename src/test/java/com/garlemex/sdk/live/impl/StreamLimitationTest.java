/*
 * Tests the stream limitation of an account: a player stops with StreamLimitationException when
 * the same user starts playing on another device. The pieces behind it are also checked one by
 * one. LiveResponseParser is tested on raw live responses, StreamLimitationPolicy against a
 * LiveManager the test drives by hand, and DefaultLiveManager against a socket that never answers.
 * Each test gets a fresh Stage, whose server and user the tests reach through fields, and the
 * Stage is closed after the test.
 */
package com.garlemex.sdk.live.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.live.LiveManager;
import com.garlemex.sdk.live.event.LiveEvent;
import com.garlemex.sdk.live.event.LiveEventListener;
import com.garlemex.sdk.live.event.LiveException;
import com.garlemex.sdk.live.event.LiveStateListener;
import com.garlemex.sdk.live.query.LiveResponseParser;
import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.StreamLimitationException;
import com.garlemex.sdk.player.event.PlayerState;
import host.Host;
import host.PlayerEvents;
import host.Stage;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StreamLimitationTest {

	private Stage stage;
	private StandInServer server;
	private StandInServer.User user;

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
		server = stage.server;
		user = stage.user;
	}

	@After
	public void tearDown() {
		stage.close();
	}

	/** A player of a device signed in with the given token. */
	private Player device(String accessToken) throws Exception {
		// Each call makes a separate player, so two calls with the same token act as two devices
		// of one account.
		return stage.createPlayer(accessToken, null);
	}

	@Test
	public void stopsThePlayerWhenTheAccountPlaysOnAnotherDevice() throws Exception {
		StandInServer.Track track = server.addTrack(1, 60000, 0, true);
		String streamToken = server.streamToken(track, user.accessToken);
		Player first = device(user.accessToken);
		PlayerEvents firstEvents = new PlayerEvents(first);
		// The last sender id is read before the first device plays, so the wait below can tell
		// when a newer live message, the device's own announcement, has been parsed.
		String cursor = LiveResponseParser.getLastSenderId();
		first.init(track.id, streamToken);
		first.play();
		// the first device hears its own announcement, goes on playing and waits for the next one
		Host.idleUntil(() -> !LiveResponseParser.getLastSenderId().equals(cursor) && first.getPosition() >= 1000
				&& server.liveReceivers.get() == 1, 30);
		assertEquals(PlayerState.PLAYING, first.getPlayerState());

		// The second device uses the same access token and the same stream token, so the server
		// sees one account playing on two devices.
		Player second = device(user.accessToken);
		PlayerEvents secondEvents = new PlayerEvents(second);
		second.init(track.id, streamToken);
		second.play();

		Host.idleUntil(() -> first.getPlayerState() == PlayerState.STOPPED, 30);
		// The stop reaches the app as a StreamLimitationException, not only as a state change.
		assertTrue(firstEvents.reported(StreamLimitationException.class));
		// The second device must get past three seconds, so the limit hits only the device that
		// was playing first.
		Host.idleUntil(() -> second.getPosition() >= 3000, 30);
		assertEquals(PlayerState.PLAYING, second.getPlayerState());
		assertFalse(secondEvents.reported(StreamLimitationException.class));
	}

	/**
	 * Wraps a body in the envelope the parser reads, with a context TIMESTAMP of 1000 that the
	 * parsed event takes on.
	 */
	private static String response(String body) {
		return "{\"context\":{\"TIMESTAMP\":1000}," + body + "}";
	}

	@Test
	public void parsesLiveResponses() throws Exception {
		String data = Base64.encodeToString("{\"APP\":\"LIMITATION\"}".getBytes(), Base64.NO_WRAP);
		// A result holds colon-separated fields ending in the Base64 data; the test expects the
		// event's JSON to be that data decoded, its times 1000 from the context and 998 from the
		// result, and its sender to become the last sender id.
		LiveEvent[] events = LiveResponseParser.parseEvents(response("\"results\":[\"f0:41:998:" + data + "\"]"));
		assertEquals(1, events.length);
		assertEquals(new LiveEvent("{\"APP\":\"LIMITATION\"}", 1000, 998), events[0]);
		assertEquals("41", LiveResponseParser.getLastSenderId());

		// A timeout error yields null, no events and no exception, so a poll that ends empty is
		// not a failure.
		assertNull(LiveResponseParser.parseEvents(response("\"error\":{\"ERROR_TIMEOUT\":\"no message\"}")));
		try {
			// Only this ERROR_AUTH message maps to ERROR_NEED_API_AUTH; the next one, with another
			// message, gives UNKNOWN_ERROR.
			LiveResponseParser.parseEvents(response("\"error\":{\"ERROR_AUTH\":\"Authentication Failed: Bad session\"}"));
			fail();
		} catch (LiveException expected) {
			assertEquals(LiveException.ErrorType.ERROR_NEED_API_AUTH, expected.getType());
		}
		try {
			LiveResponseParser.parseEvents(response("\"error\":{\"ERROR_AUTH\":\"Expired\"}"));
			fail();
		} catch (LiveException expected) {
			assertEquals(LiveException.ErrorType.UNKNOWN_ERROR, expected.getType());
		}
	}

	/**
	 * Builds a LIMITATION PLAY event as another device would send it; its second time is the
	 * current time in seconds minus age, so age 10 dates the announcement ten seconds back.
	 */
	private static LiveEvent announcement(long userId, String uniqId, long age) throws Exception {
		JSONObject value = new JSONObject().put("USER_ID", userId).put("UNIQID", uniqId).put("SNG_ID", 7);
		long now = System.currentTimeMillis() / 1000;
		return new LiveEvent(new JSONObject().put("APP", "LIMITATION").put("ACTION", "PLAY").put("VALUE", value).toString(),
				now, now - age);
	}

	@Test
	public void isTriggeredOnlyByAFreshAnnouncementOfTheSameUserFromElsewhere() throws Exception {
		List<String> sent = new CopyOnWriteArrayList<String>();
		LiveEventListener[] channel = new LiveEventListener[1];
		// The manager records what the policy sends and keeps the listener it is given, so the
		// test can feed events straight into the policy with no network.
		LiveManager manager = new LiveManager() {
			public void stop() {
			}

			public void startListening(LiveEventListener listener) {
				channel[0] = listener;
			}

			public void sendMessage(String message) {
				sent.add(message);
			}
		};
		// The factory ignores the token and user id it gets and returns the hand-driven manager
		// every time.
		StreamLimitationPolicy policy = new StreamLimitationPolicy((token, userId) -> manager,
				stage.connect(user.accessToken));
		int[] triggered = new int[1];
		// The test counts onLiveConnected calls as triggers of the limitation.
		policy.addListener(new LiveStateListener() {
			public void onLiveConnected() {
				triggered[0]++;
			}

			public void onLiveDisconnected() {
			}
		});
		policy.start();
		policy.onSongPlayed(7);
		// Playing song 7 makes the policy send an announcement; its first message carries the
		// UNIQID the policy uses for this device.
		Host.idleUntil(() -> channel[0] != null && !sent.isEmpty(), 10);
		String ownId = new JSONObject(sent.get(0)).getJSONObject("VALUE").getString("UNIQID");

		// Three announcements must not trigger: the device's own id, another user, and one 11
		// seconds old. One 10 seconds old from another id of the same user does trigger, so the
		// age limit includes 10 seconds.
		channel[0].onLiveEvent(announcement(user.id, ownId, 0));
		channel[0].onLiveEvent(announcement(user.id + 1, "1", 0));
		channel[0].onLiveEvent(announcement(user.id, "1", 11));
		assertEquals(0, triggered[0]);
		channel[0].onLiveEvent(announcement(user.id, "1", 10));
		assertEquals(1, triggered[0]);
	}

	@Test
	public void releasesThePlayerWhenTheLiveSessionOrTheUserIsRefused() throws Exception {
		// With the live session refused, the player whose token is valid must end RELEASED and
		// report an OAuthException.
		user.liveSession = false;
		Player rejected = device(user.accessToken);
		PlayerEvents rejectedEvents = new PlayerEvents(rejected);
		// the lookup may fail before the app can add a listener to this player: only its end is sure
		Player stranger = device("not-a-token");

		Host.idleUntil(() -> rejected.getPlayerState() == PlayerState.RELEASED
				&& stranger.getPlayerState() == PlayerState.RELEASED, 30);
		assertTrue(rejectedEvents.reported(OAuthException.class));
		// the policy's threads that waited for the stranger's user id give up
		Host.idleUntil(() -> Host.threadIn(StreamLimitationPolicy.class.getName(), "awaitUserId") == null, 10);
	}

	@Test
	public void pausesBeforePollingAgainAfterAFailedPoll() throws Exception {
		AtomicInteger polls = new AtomicInteger();
		// A loopback socket on a free port with a backlog of 50; closing it at the end of the try
		// makes accept throw, so the answering thread returns.
		try (ServerSocket broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Thread answering = new Thread(() -> {
				while (true) {
					// each poll gets no answer at all
					try (Socket socket = broken.accept()) {
						polls.incrementAndGet();
					} catch (IOException closed) {
						return;
					}
				}
			});
			answering.start();
			// The live manager polls the broken socket, and the thread above counts each failed
			// poll.
			LiveManager manager = new DefaultLiveManager("http://127.0.0.1:" + broken.getLocalPort() + "/", "token", 1);
			manager.startListening(new LiveEventListener() {
				public void onLiveReset() {
				}

				public void onLiveEvent(LiveEvent event) {
				}
			});
			Host.idleUntil(() -> polls.get() > 0, 10);
			// Over one and a half seconds, polling again at once would run up many polls; fewer
			// than 20 shows a pause after each failure.
			Thread.sleep(1500);
			manager.stop();
			assertTrue(polls.get() + " polls", polls.get() < 20);
		}
	}
}
