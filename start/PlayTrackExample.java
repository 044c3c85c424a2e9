// The start: signs a user in through OAuthDialog, plays one track to its end with
// DefaultPlayerFactory, and prints what the player reports, all against the stand-ins in stubs/.
// It does the host's part and no more: Robolectric is the device, and this class is the app and
// the web view. Run it with: mvn -B -q test -Dtest=PlayTrackExample
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;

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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;
import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayTrackExample {

	/**
	 * The application id goes both into the sign-in URL built in signIn and into the DeezerConnect
	 * that plays the track, so both use the same application.
	 */
	static final String APP_ID = "180202";

	@Test
	public void signInAndPlayATrack() throws Exception {
		// The constructor already starts the server, so every later step runs inside the try whose
		// finally stops it, even when a step throws.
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

			// The stream token comes from the API answer for the signed-in user, so it decodes
			// only with that user's access token.
			player.init(track.id, trackJson.getString("stream_token"));
			player.play();
			// The looper runs until playback completes, with 120 as the limit passed to
			// Host.idleUntil; the 33 s of audio advance on PlayingAudioTrack as Robolectric's
			// clock moves.
			Host.idleUntil(() -> player.getPlayerState() == PlayerState.PLAYBACK_COMPLETED, 120);
			Host.idleUntil(() -> !server.listeningLogs.isEmpty(), 20);
			System.out.println("listening logs received: " + server.listeningLogs);
			// Stop, then release, the same order Stage.close uses.
			player.stop();
			player.release();
		} finally {
			server.stop();
		}
	}

	/** Opens OAuthDialog on an activity and signs in; returns the token its listener received. */
	static String signIn(StandInServer server, String login, String password) throws Exception {
		// OAuthDialog needs an activity, and setup takes it through create, start and resume.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The anonymous listener can't assign to a captured local variable, so it stores the
		// Bundle in this one-element array instead.
		Bundle[] received = new Bundle[1];
		OAuthDialog dialog = Host.openDialog(activity, server.authUrl(APP_ID, Host.REDIRECT), new DialogListener() {
			public void onComplete(Bundle values) { received[0] = values; }
			public void onCancel() { System.out.println("sign-in cancelled"); }
			public void onError(DialogError error) { System.out.println("sign-in error " + error); }
			public void onOAuthException(OAuthException e) { System.out.println("sign-in refused " + e); }
			public void onDeezerError(DeezerError e) { System.out.println("sign-in error " + e); }
		});
		// Only onComplete sets received[0], so a cancelled, failed or refused sign-in leaves it
		// null and reaches the exception below.
		Host.signIn(dialog, login, password);
		if (received[0] == null) {
			throw new IllegalStateException("sign-in failed");
		}
		return received[0].getString("access_token");
	}
}
