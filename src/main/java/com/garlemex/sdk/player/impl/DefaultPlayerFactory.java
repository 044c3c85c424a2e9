/*
 * Creates fully wired players for an Android application and manages what they share. The
 * constructor registers a connectivity receiver that forwards changes to the NetworkStateChecker
 * when one is given, makes sure the single process-wide wake-lock listener exists, and reads the
 * access token once. Each createPlayer call then builds a fresh set of collaborators around the
 * cache file buffer.dz and attaches the shared wake-lock listener, which holds a partial wake lock
 * while players are counted as active. unregisterConnectionStateListener undoes the receiver
 * registration.
 */
package com.garlemex.sdk.player.impl;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.garlemex.sdk.DeezerConnect;
import com.garlemex.sdk.DeezerError;
import com.garlemex.sdk.OAuthException;
import com.garlemex.sdk.core.SdkConfiguration;
import com.garlemex.sdk.live.impl.DefaultLiveManagerFactory;
import com.garlemex.sdk.live.impl.StreamLimitationPolicy;
import com.garlemex.sdk.log.LogSender;
import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.PlayerFactory;
import com.garlemex.sdk.player.TooManyPlayersExceptions;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.io.File;

/**
 * This factory create a {@link Player}.
 */
public class DefaultPlayerFactory implements PlayerFactory {
    private Application application;

    private NetworkStateChecker networkStateChecker;

    /**
     * Fetched once in the constructor; every player created later gets this same token, so a token
     * refreshed on deezerConnect afterwards does not reach it.
     */
    private String accessToken;

    private DeezerConnect deezerConnect;

    private BroadcastReceiver networkChangeReceiver = new NetworkChangeReceiver();
    /**
     * Static, so a single listener, and with it a single count and wake lock, spans all factories
     * and players in the process.
     */
    private static volatile WakeLockListener wakeLockListener;

    /**
     * Build a media player factory, using the given parameters.
     * 
     * @param application the current application.
     * @param deezerConnect the connection providing the access and radio tokens
     * @param networkStateChecker notified of connectivity changes, may be {@code null}
     */
    public DefaultPlayerFactory(final Application application, final DeezerConnect deezerConnect, NetworkStateChecker networkStateChecker)
            throws OAuthException, DeezerError {
        this.application = application;
        this.networkStateChecker = networkStateChecker;

        // The receiver is registered only when a checker exists, the same condition
        // unregisterConnectionStateListener tests.
        if (networkStateChecker != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.application.registerReceiver(this.networkChangeReceiver, intentFilter);
        }

        if (wakeLockListener == null) {
            wakeLockListener = new WakeLockListener(application.getApplicationContext());
        }

        this.deezerConnect = deezerConnect;

        // try to get an access token now
        accessToken = deezerConnect.getAccessToken();
    }

    /**
     * Creates a {@link Player} using the access token obtained at construction.
     * 
     * @return correctly initialized {@link Player}
     */
    @Override
    public Player createPlayer() throws TooManyPlayersExceptions {

        DefaultLiveManagerFactory liveManagerFactory = new DefaultLiveManagerFactory(SdkConfiguration.getInstance().getLiveSettings());
        StreamLimitationPolicy streamLimitationPolicy = new StreamLimitationPolicy(liveManagerFactory, this.deezerConnect);

        // The buffer manager factory and the real player both get this path, so they work on one
        // file in the cache directory, and every player from this application uses that same file
        // name.
        String audioFilePath = new File(application.getCacheDir(), "buffer.dz").getAbsolutePath();

        BufferManagerFactoryImpl bufferManagerFactory = new BufferManagerFactoryImpl(audioFilePath, networkStateChecker);

        RealPlayerImpl realPlayer = new RealPlayerImpl(audioFilePath);

        URLDecoderImpl urlDecoder = new URLDecoderImpl(application);

        LogSender logSender = new LogSender(deezerConnect);
        EncryptedHeaderGenerator headerGenerator = new EncryptedHeaderGenerator(application);

        Player player = new PlayerImpl(realPlayer,
                urlDecoder,
                bufferManagerFactory,
                headerGenerator,
                streamLimitationPolicy,
                logSender,
                this.accessToken,
                deezerConnect.getRadioToken());

        player.addOnPlayerStateChangeListener(wakeLockListener);
        return player;
    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so call this at most once per factory.
     */
    public void unregisterConnectionStateListener() {
        // No receiver was registered when the checker was null.
        if (networkStateChecker != null) {
            application.unregisterReceiver(this.networkChangeReceiver);
        }
    }

    private final class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (DefaultPlayerFactory.this.networkStateChecker != null) {
                DefaultPlayerFactory.this.networkStateChecker.checkNetworkState(context);
            }
        }
    }

    /**
     * Counts players that reached INITIALIZING but not yet STOPPED and holds the partial wake
     * lock, which keeps the CPU running with the screen off, while that count is above zero.
     */
    private static final class WakeLockListener implements OnPlayerStateChangeListener {
        private final PowerManager.WakeLock wakeLock;
        private int playerCount = 0;

        public WakeLockListener(Context applicationContext) {
            this.wakeLock = ((PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "playbackWakeLock");
        }

        @Override
        public final void onPlayerStateChange(PlayerState state, long position) {

            // Locked because many players share this listener; for example two players
            // initializing raise the count to 2 with one acquire, the first STOPPED drops it to 1
            // and keeps the lock, the second drops it to 0 and releases.
            synchronized (this) {
                if (state == PlayerState.INITIALIZING) {
                    if (this.playerCount == 0) {
                        this.wakeLock.acquire();
                    }
                    this.playerCount++;
                } else if (state == PlayerState.STOPPED) {
                    this.playerCount--;
                    if (this.playerCount == 0) {
                        this.wakeLock.release();
                    }
                }
            }
        }

    }
}
