package com.garlemex.sdk.player.impl.state;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * Abstract implementation of {@link PlayerStateBehavior}.
 */
public abstract class AbstractPlayerState implements PlayerStateBehavior {

	/** The player state. */
	private PlayerState state = null;


	/**
	 * Instantiates a new abstract player state.
	 *
	 * @param state the state
	 */
	protected AbstractPlayerState(final PlayerState state) {
		// The state is fixed at construction and only named in the messages of rejected
		// transitions; getPlayerState returns it unchanged.
		this.state = state;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onEnter() {
		// Entering a state does nothing by default, so subclasses override this only when entry
		// has side effects.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(long songId, String streamToken) {
		// Every transition is rejected by default; each concrete state overrides only the moves it
		// allows, so an unlisted call fails loudly instead of being ignored.
		throw new IllegalStateException(
				"Invalid transition from " + state + " to state " + PlayerState.INITIALIZING);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop() {
		throw new IllegalStateException(
				"Invalid transition from " + state + " to state " + PlayerState.STOPPED);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void play() {
		throw new IllegalStateException(
				"Invalid transition from " + state + " to state " + PlayerState.PLAYING);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void pause() {
		throw new IllegalStateException(
				"Invalid transition from " + state + " to state " + PlayerState.PAUSED);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBuffered() {
		// Having enough buffer targets PLAYING, the same state as play, so both report PLAYING in
		// the error message.
		throw new IllegalStateException(
				"Invalid transition from " + state + " to state " + PlayerState.PLAYING);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBufferEmpty() {
		throw new IllegalStateException(
				"Invalid transition from " + state + " to state " + PlayerState.WAITING_FOR_DATA);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPlaybackCompleted() {
		throw new IllegalStateException(
				"Invalid transition from " + state + " to state " + PlayerState.PLAYBACK_COMPLETED);
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.state.PlayerStateBehavior#release()
	 */
	@Override
	public void release() {
		throw new IllegalStateException(
				"Invalid transition from " + state + " to state " + PlayerState.RELEASED);
	}

	/* (non-Javadoc)
	 * @see com.garlemex.sdk.player.impl.state.PlayerStateBehavior#getPlayerState()
	 */
	@Override
	public final PlayerState getPlayerState(){
		// Final so that no subclass can report a state other than the one given at construction.
		return state;
	}

}
