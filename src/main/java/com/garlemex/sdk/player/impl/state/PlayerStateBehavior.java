package com.garlemex.sdk.player.impl.state;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * One state of the player: the calls and events it accepts, and the state it reports.
 */
public interface PlayerStateBehavior {

	/**
	 * Called when the player switches into this state.
	 */
	void onEnter();

	void init(long songId, String streamToken);

	void play();

	void pause();

	void stop();

	void release();

	void onBuffered();

	void onBufferEmpty();

	void onPlaybackCompleted();

	/**
	 * The state reported to callers while this behavior is current.
	 */
	PlayerState getPlayerState();
}
