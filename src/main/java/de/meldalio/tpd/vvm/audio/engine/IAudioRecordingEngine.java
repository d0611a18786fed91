/*
 * Contract for a recorder: set a target and maximum time, record, poll progress, stop, and
 * release.
 */
package de.meldalio.tpd.vvm.audio.engine;

import android.net.Uri;

public interface IAudioRecordingEngine
{	
	void release();
	void stop();
	
	void record();
	
	void setRecordingTarget(Uri targetFile, int maxRecTime);
	int getRecordingProgress();
	boolean isRecording();
}
