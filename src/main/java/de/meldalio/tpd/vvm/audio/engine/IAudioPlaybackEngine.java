/*
 * Contract for a playback engine: load a source, control transport, seek, query progress and
 * duration, and bracket touch-driven seeking.
 */
package de.meldalio.tpd.vvm.audio.engine;

import android.net.Uri;

public interface IAudioPlaybackEngine
{
	void setAudioSource(Uri source);
	void release();
	void play();
	void pause();
	void stop();
	void seek(int msec);

	boolean isPlaying();
	
	int getPlaybackProgress();
	int getDuration();
	
	void startTrackingTouch();
	void stopTrackingTouch();
}
