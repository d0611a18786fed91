package de.meldalio.tpd.vvm.audio.engine;

public interface IAudioPlayerServiceCallback
{
	/**
	 * Called when the player state changes.
	 */
	void playerStateChanged(AudioPlayerService.State newState);
	/**
	 * Sent from the playback handler thread about every 16 ms while playing or recording.
	 */
	void playbackProgressChanged(int progress);
}
