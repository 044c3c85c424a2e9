/*
 * Runs DeezerConnect against the server that host.Stage provides, checking that requestSync and
 * requestAsync give the same answers and the same kinds of error. The asynchronous listener drops
 * whatever it hears into a one-slot queue, which the test polls after each call.
 */
package com.garlemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import host.Stage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeezerConnectTest {

	private Stage stage;
	private StandInServer.User user;

	/** What a RequestListener heard: the answer text or the exception. */
	private final BlockingQueue<Object> heard = new ArrayBlockingQueue<Object>(1);
	/**
	 * A second callback before a poll would make add throw IllegalStateException on the full
	 * queue.
	 */
	private final RequestListener listener = new RequestListener() {
		public void onComplete(String response, Object requestId) { heard.add(response); }
		public void onIOException(IOException e, Object requestId) { heard.add(e); }
		public void onMalformedURLException(MalformedURLException e, Object requestId) { heard.add(e); }
		public void onOAuthException(OAuthException e, Object requestId) { heard.add(e); }
		public void onDeezerError(DeezerError e, Object requestId) { heard.add(e); }
	};

	@Before
	public void setUp() throws Exception {
		stage = new Stage();
		user = stage.user;
	}

	@After
	public void tearDown() {
		stage.close();
	}

	private Object requestAsync(DeezerConnect connect, String path) throws InterruptedException {
		connect.requestAsync(new DeezerRequest(path), listener);
		// Returns null after ten seconds with no callback, which then fails the caller's check.
		return heard.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void callsTheApiWithTheUsersToken() throws Exception {
		DeezerConnect connect = stage.connect(user.accessToken);

		assertEquals(user.id, new JSONObject(connect.requestSync(new DeezerRequest("/user/me"))).getLong("id"));
		// This path has no leading slash while the sync call has one; buildUrl strips it, so both
		// reach the same endpoint.
		assertEquals(user.id, new JSONObject((String) requestAsync(connect, "user/me")).getLong("id"));
	}

	@Test
	public void reportsEachKindOfError() throws Exception {
		// An error typed OAuthException in the answer becomes that exception on both paths.
		DeezerConnect stranger = stage.connect("not-a-token");
		try {
			stranger.requestSync(new DeezerRequest("/user/me"));
			fail();
		} catch (OAuthException expected) {
		}
		assertTrue(requestAsync(stranger, "/user/me") instanceof OAuthException);

		DeezerConnect connect = stage.connect(user.accessToken);
		try {
			connect.requestSync(new DeezerRequest("track/404"));
			fail();
		} catch (DeezerError expected) {
			// The message is taken from the error object's message field.
			assertEquals("no data", expected.getMessage());
		}
		assertTrue(requestAsync(connect, "track/404") instanceof DeezerError);

		// With the server stopped, no answer arrives, so both paths fail with IOException.
		stage.server.stop();
		try {
			connect.requestSync(new DeezerRequest("/user/me"));
			fail();
		} catch (IOException expected) {
		}
		assertTrue(requestAsync(connect, "/user/me") instanceof IOException);
	}
}
