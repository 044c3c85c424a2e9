package com.garlemex.sdk.log;

import com.garlemex.sdk.player.impl.UrlDecoder;

/**
 * A log record about user listenings.
 */
public final class LogRecord {

	/** The ID of the played song */
	private long songId;

	/** The time the song has been heard. */
	private long listeningTime = 0;

	/** The streaming mode of the played song. */
	private UrlDecoder.StreamMode mode;
	
	/** Tells if the song was played in preview or not. */
	private boolean preview = false;

	/**
	 * Constructor.
	 * 
	 * @param songId
	 *            the ID of the played song
	 * @param mode
	 *            the streaming mode of the played song
	 * @param preview
	 *            tells if the song was played in preview or not
	 */
	public LogRecord(long songId, UrlDecoder.StreamMode mode, boolean preview) {
		// mode is stored unchecked; LogSender.encodeLog dereferences it when sending.
		this.songId = songId;
		this.mode = mode;
		this.preview = preview;
	}

	/**
	 * Returns the ID of the played song.
	 * 
	 * @return the ID of the played song.
	 */
	public final long getSongId() {
		// The ID is fixed at construction; only the listening time changes afterwards.
		return songId;
	}

	/**
	 * Adds listening time.
	 * 
	 * @param time
	 *            the time to add
	 */
	public final void addListeningTime(long time) {
		// Zero and negative times are ignored, so the total never decreases.
		if (time > 0) {
			listeningTime += time;
		}
	}

	/**
	 * Returns the streaming mode.
	 * 
	 * @return the streaming mode
	 * @see UrlDecoder.StreamMode
	 */
	public final UrlDecoder.StreamMode getMode() {
		return mode;
	}

	/**
	 * Returns if the song has been played in preview or not.
	 * 
	 * @return if the song has been played in preview or not
	 */
	public final boolean isPreview() {
		return preview;
	}

	/**
	 * Returns the time the song have been heard.
	 * 
	 * @return the time the song have been heard
	 */
	public final long getListeningTime() {
		return listeningTime;
	}

	/**
	 * String representation of the object for debug.
	 * 
	 * @return a String representing the LogRecord.
	 */
	@Override
	public final String toString() {
		// Lists every field, including the running listening time.
		StringBuilder builder = new StringBuilder();
		builder.append("LogRecord [");
		builder.append("songId=");
		builder.append(songId);
		builder.append(", listeningTime=");
		builder.append(listeningTime);
		builder.append(", mode=");
		builder.append(mode);
		builder.append(", preview=");
		builder.append(preview);
		builder.append("]");
		return builder.toString();
	}

}
