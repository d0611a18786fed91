/*
 * Reports recorder life-cycle changes through a single callback that takes one of five recording
 * states.
 */
package de.meldalio.tpd.vvm.audio.engine;

public interface AudioRecordingEngineStateChangeListener
{
	public enum AudioRecordingEngineState
	{
		NOT_READY_TO_RECORD,
		READY_TO_RECORD,
		RECORDING,
		RELEASED,
		ERROR
	}
	
	void onRecorderStateChange(AudioRecordingEngineState state);
}
