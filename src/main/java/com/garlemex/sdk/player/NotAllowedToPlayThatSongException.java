package com.garlemex.sdk.player;

/**
 * Exception thrown when user tries to play a song it's not allowed to listen.
 * 
 */
public class NotAllowedToPlayThatSongException extends Exception {

	/**
	 * Build an exception for the case where the user happens to try to listen
	 * to a song it's not allowed to play.
	 */
	public NotAllowedToPlayThatSongException() {
		// The message is fixed and carries no detail about the track.
		super("User is not allowed to play that song.");
	}

}
