package com.garlemex.sdk.player.networkcheck;

/**
 * Common method in the implementation of {@link NetworkStateChecker}.
 */
public abstract class AbstractNetworkChecker implements NetworkStateChecker {

	/** The network available. */
	private boolean networkAvailable = true;

	/** The listener of network state changes. */
	private NetworkStateListener listener;

	/**
	 * Update network state.
	 *
	 * @param connected
	 *            True if you wish to consider the network to be connected,
	 *            false otherwise.
	 */
	protected final void updateNetworkState(final boolean connected) {
		// The listener fires only on an actual change, so repeated reports of the same state send
		// no duplicate events; the first report of true sends nothing because availability starts
		// as true.
		if (this.networkAvailable != connected) {
			this.networkAvailable = connected;
			// A null listener is allowed, and the state is still recorded.
			if (listener != null) {
				listener.networkStateChanged(networkAvailable);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNetworkAvailable() {
		return this.networkAvailable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setNetworkStateListener(final NetworkStateListener listener) {
		this.listener = listener;
	}
}
