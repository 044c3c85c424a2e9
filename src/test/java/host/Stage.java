package host;

import android.app.Application;
import android.provider.Settings;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.core.SdkConfiguration;
import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.impl.DefaultPlayerFactory;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/** The stand-in servers with one user, the SDK pointed at them, and the players that a test makes. */
public final class Stage {

	public final StandInServer server = new StandInServer();
	public final StandInServer.User user = server.addUser("listener", "secret");
	public final Application application = RuntimeEnvironment.getApplication();
	private final List<Player> players = new ArrayList<Player>();

	public Stage() throws IOException {
		// The SDK configuration is one shared instance, so it is set here, before any connection
		// or player is made, to aim them at this server.
		SdkConfiguration.getInstance().setEnvConfig(server.envConfig());
		// A fixed ANDROID_ID, so every run presents the same device.
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	/** The API connection of an app signed in with the given token. */
	public DeezerConnect connect(String accessToken) {
		return new DeezerConnect("1", accessToken, null);
	}

	/** A player made as an app makes it, on a device signed in with the given token. */
	public Player createPlayer(String accessToken, NetworkStateChecker checker) throws Exception {
		// Kept so that close() stops and releases it even when the test fails.
		return keep(new DefaultPlayerFactory(application, connect(accessToken), checker).createPlayer());
	}

	/** Keeps a player to stop and release at the end. */
	public Player keep(Player player) {
		players.add(player);
		return player;
	}

	/** The stream token that the API hands the user for a track. */
	public String token(StandInServer.Track track) {
		return server.streamToken(track, user.accessToken);
	}

	/** Stops and releases the players, and stops the servers. */
	public void close() {
		for (Player player : players) {
			// A test may already have released a player; this skips it, so no player is stopped or
			// released twice.
			if (player.getPlayerState() != PlayerState.RELEASED) {
				player.stop();
				player.release();
			}
		}
		// The server stops only after the players, so it still answers whatever they send while
		// stopping.
		server.stop();
	}
}
