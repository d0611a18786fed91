/*
 * Client-facing control surface for playback and recording, with commands, progress and duration
 * queries, and callback registration. AudioPlayerService's binder implements it, mostly by queuing
 * commands for its handler thread.
 */
package de.meldalio.tpd.vvm.audio.engine;

import android.net.Uri;

public interface IAudioPlayerService
{
	/**
	 * No-op implementation whose queries return 0. It can stand in where no bound service is
	 * available, so callers need not check for null.
	 */
	IAudioPlayerService DUMMY = new IAudioPlayerService() 
	{
		public void setAudioSource(Uri audioSource) {}
		public void seek(int progress) {}
		public void playDelayed(int delayMs) {}
		public void play() {}
		public void pause() {}
		public void stop() {}
		public void registerCallback(IAudioPlayerServiceCallback cbi) {}
		public void unregisterCallback(IAudioPlayerServiceCallback cbi) {}
		
		public int getProgress() { return 0;} 
		public int getDuration() { return 0;} 
		public void startTrackingTouch() {}
		public void stopTrackingTouch() {}

		public void setRecordingTarget(Uri targetFile, int maxRecordingTime) {}
		public void record() {}
	};

	void play();
	void playDelayed(int delayMS);
	void pause();
	void stop();
	void seek(int msec);

	void setAudioSource(Uri audioSource);
	void setRecordingTarget(Uri targetFile, int maxRecTime);
	void record();
	
	int getProgress();
	int getDuration();
	
	void startTrackingTouch();
	void stopTrackingTouch();

	void registerCallback(IAudioPlayerServiceCallback cbi);
	void unregisterCallback(IAudioPlayerServiceCallback cbi);
}
