// The start: signs a user in through OAuthDialog, plays one track to its end with
// DefaultPlayerFactory, and prints what the player reports, all against the stand-ins in stubs/.
// It does the host's part and no more: Robolectric is the device, and this class is the app and
// the web view. Run it with: mvn -B -q test -Dtest=PlayTrackExample
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.DeezerRequest;
import com.garlemex.sdk.DialogError;
import com.garlemex.sdk.DialogListener;
import com.garlemex.sdk.OAuthDialog;
import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.core.SdkConfiguration;
import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.impl.DefaultPlayerFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayTrackExample {

	static final String APP_ID = "180202";
	static final String REDIRECT = "garlemexconnect://connect/login_success";

	@Test
	public void signInAndPlayATrack() throws Exception {
		StandInServer server = new StandInServer();
		try {
			server.addUser("listener", "secret");
			StandInServer.Track track = server.addTrack(3135556, 33000, 0, true);
			SdkConfiguration.getInstance().setEnvConfig(server.envConfig());
			Application application = RuntimeEnvironment.getApplication();
			Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

			String accessToken = signIn(server, "listener", "secret");
			System.out.println("signed in, access token " + accessToken);

			DeezerConnect deezerConnect = new DeezerConnect(APP_ID, accessToken, null);
			JSONObject trackJson = new JSONObject(deezerConnect.requestSync(new DeezerRequest("track/" + track.id)));
			System.out.println("track " + trackJson.getLong("id") + ", " + trackJson.getLong("duration") + " s");

			Player player = new DefaultPlayerFactory(application, deezerConnect, null).createPlayer();
			player.addOnPlayerStateChangeListener((state, position) -> System.out.println("player state " + state + " at " + position + " ms"));
			player.addOnBufferProgressListener(progress -> System.out.println(String.format("buffer %.1f %%", progress)));
			player.addOnPlayerProgressListener(position -> System.out.println("player progress " + position + " ms"));
			player.addOnPlayerErrorListener((error, position) -> System.out.println("player error " + error));
			player.addOnBufferErrorListener((error, progress) -> System.out.println("buffer error " + error));

			player.init(track.id, trackJson.getString("stream_token"));
			player.play();
			idleUntil(() -> player.getPlayerState() == PlayerState.PLAYBACK_COMPLETED, 120);
			idleUntil(() -> !server.listeningLogs.isEmpty(), 20);
			System.out.println("listening logs received: " + server.listeningLogs);
			player.stop();
			player.release();
		} finally {
			server.stop();
		}
	}

	/** Opens OAuthDialog and does the web view's part; returns the token its listener received. */
	static String signIn(StandInServer server, String login, String password) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle[] received = new Bundle[1];
		OAuthDialog dialog = new OAuthDialog(activity, server.authUrl(APP_ID, REDIRECT), "garlemexconnect", REDIRECT,
				new DialogListener() {
					public void onComplete(Bundle values) { received[0] = values; }
					public void onCancel() { System.out.println("sign-in cancelled"); }
					public void onError(DialogError error) { System.out.println("sign-in error " + error); }
					public void onOAuthException(OAuthException e) { System.out.println("sign-in refused " + e); }
					public void onDeezerError(DeezerError e) { System.out.println("sign-in error " + e); }
				});
		dialog.show();
		WebView webView = findWebView(dialog.getWindow().getDecorView());
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String url = shadowOf(webView).getLastLoadedUrl();

		client.onPageStarted(webView, url, null);
		HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
		String page = new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		client.onPageFinished(webView, url);
		if (!page.contains("name=\"login\"") || !page.contains("name=\"password\"")) {
			throw new IllegalStateException("no sign-in form in " + page);
		}

		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("login=" + login + "&password=" + password + "&remember_me=false&redirect_uri=" + REDIRECT)
					.getBytes(StandardCharsets.UTF_8));
		}
		String location = post.getHeaderField("Location");
		if (location == null || !client.shouldOverrideUrlLoading(webView, location) || received[0] == null) {
			throw new IllegalStateException("sign-in failed with HTTP " + post.getResponseCode());
		}
		return received[0].getString("access_token");
	}

	static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	interface Condition {
		boolean met();
	}

	/** Lets time pass on the main looper, as the host's main thread would, until the condition holds. */
	static void idleUntil(Condition condition, int seconds) throws InterruptedException {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.met()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}
}
