/*
 * Records microphone audio to an AMR_NB file through a MediaRecorder, as a state machine whose
 * current state object receives each public call. Setting a target moves from the initial state to
 * the not-ready state, whose initialize prepares the recorder and fires INITIALIZE, which leads to
 * the ready state. record starts capture and enters the recording state; stop returns to the
 * initial state, where a new target is needed. onEvent maps events to transitions, and each
 * transition reports the new state to the listener before calling that state's initialize.
 */
package de.meldalio.tpd.vvm.audio.recorder.amr;

import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;

import de.meldalio.tpd.vvm.audio.Audio;
import de.meldalio.tpd.vvm.audio.engine.AudioRecordingEngineStateChangeListener;
import de.meldalio.tpd.vvm.audio.engine.IAudioRecordingEngine;

import java.io.IOException;

public class AmrRecordingEngine implements IAudioRecordingEngine
{
	protected InitialState mInitialState = new InitialState();
	protected NotReadyState mNotReadyState = new NotReadyState();
	protected ReadyState mReadyState = new ReadyState();
	protected RecordingState mRecordingState = new RecordingState();
	/**
	 * Typed as InitialState because every other state extends it; the base class handles every
	 * call a state does not override.
	 */
	protected InitialState mState;
	protected MediaRecorder mRecorder;
	private AudioRecordingEngineStateChangeListener mStateListener;
	private Uri mTargetFileUri;
	private int mMaxRecordingTime;
	/**
	 * Uptime in milliseconds at the moment capture started, truncated to int; getRecordingProgress
	 * measures elapsed time from it.
	 */
	private int mRecordStartTime;

	public AmrRecordingEngine(AudioRecordingEngineStateChangeListener listener)
	{
		mStateListener = listener;

		initMediaRecorder();

		// The listener is stored first, so it already receives NOT_READY_TO_RECORD from inside
		// this constructor.
		transitionToInitialState();
	}

	protected void initMediaRecorder()
	{
		mRecorder = new MediaRecorder();
	}

	private void transitionToInitialState()
	{
		Audio.d("-> InitialState");
		mState = mInitialState;
		if (mStateListener != null)
		{
			mStateListener.onRecorderStateChange(AudioRecordingEngineStateChangeListener.AudioRecordingEngineState.NOT_READY_TO_RECORD);
		}
		mState.initialize();
		Audio.d("Call setRecordingTarget() to transition to next state");
	}

	private void transitionToNotReadyState()
	{
		Audio.d("-> NotReadyState");
		mState = mNotReadyState;
		if (mStateListener != null)
		{
			mStateListener.onRecorderStateChange(AudioRecordingEngineStateChangeListener.AudioRecordingEngineState.NOT_READY_TO_RECORD);
		}
		// In the not-ready state, initialize fires INITIALIZE or INITIALIZE_FAILED before it
		// returns. The listener therefore sees NOT_READY_TO_RECORD and then READY_TO_RECORD or
		// ERROR within this one call.
		mState.initialize();
	}

	private void transitionToReadyState()
	{
		Audio.d("-> ReadyState");
		mState = mReadyState;
		if (mStateListener != null)
		{
			mStateListener.onRecorderStateChange(AudioRecordingEngineStateChangeListener.AudioRecordingEngineState.READY_TO_RECORD);
		}
		mState.initialize();
	}

	private void transitionToRecordingState()
	{
		Audio.d("-> RecordingState");
		mState = mRecordingState;
		if (mStateListener != null)
		{
			mStateListener.onRecorderStateChange(AudioRecordingEngineStateChangeListener.AudioRecordingEngineState.RECORDING);
		}
		mState.initialize();
	}

	@Override
	public void setRecordingTarget(Uri targetFile, int maxDurationMs)
	{
		mState.setRecordingTarget(targetFile, maxDurationMs);
	}

	@Override
	public void record()
	{
		mState.record();
	}

	@Override
	public void stop()
	{
		mState.stop();
	}

	@Override
	public void release()
	{
		mState.release();
	}

	private void onEvent(Event event)
	{
		Audio.d("Event: " + event.name());
		switch (event)
		{
			case INITIALIZE:
				transitionToReadyState();
				break;
			case RECORD:
				transitionToRecordingState();
				break;
			case STOP:
				transitionToInitialState();
				break;
			case SET_TARGET_FILE:
				transitionToNotReadyState();
				break;
			// mState is left unchanged, so the engine stays in the state where the failure
			// happened. The release below also fires RELEASE, so the listener gets ERROR and then
			// RELEASED.
			case INITIALIZE_FAILED:
			case ERROR:
				if (mStateListener != null)
				{
					mStateListener.onRecorderStateChange(AudioRecordingEngineStateChangeListener.AudioRecordingEngineState.ERROR);
				}
				// Released without another stop, which may be what just failed.
				mInitialState.release();
				break;
			case RELEASE:
				if (mStateListener != null)
				{
					mStateListener.onRecorderStateChange(AudioRecordingEngineStateChangeListener.AudioRecordingEngineState.RELEASED);
				}
				break;
			default:
				Audio.e("Unhandled event: " + event.name());
				transitionToNotReadyState();
		}
	}

	@Override
	public boolean isRecording()
	{
		// Compares state objects by identity, because the states define no equals of their own.
		return mState.equals(mRecordingState);
	}

	@Override
	public int getRecordingProgress()
	{
		if (isRecording())
		{
			// Example: capture started at uptime 10000 with a 60000 ms limit. At uptime 70000
			// progress is 60000, which reaches the limit, so the recording stops and 60000 is
			// still returned. This stop happens only when this method is called.
			int now = (int) SystemClock.uptimeMillis();
			int progress = now - mRecordStartTime;
			if (progress >= mMaxRecordingTime)
			{
				mState.stop();
			}

			return progress;
		}

		return 0;
	}

	private enum Event
	{
		INITIALIZE,
		INITIALIZE_FAILED,
		RECORD,
		STOP,
		SET_TARGET_FILE,
		ERROR,
		RELEASE
	}

	private class InitialState implements IAudioRecordingEngine
	{
		/**
		 * Uses the runtime class, so each subclass logs under its own name.
		 */
		String stateTag()
		{
			return this.getClass().getCanonicalName();
		}

		public void initialize() // local initialize() method does nothing - it is just a marker/start point of a state.
		// this method is invoked on transition to it.
		{
			Audio.d(stateTag() + ": initialize()");
		}

		@Override
		public void setRecordingTarget(Uri targetFile, int maxDurationMs)
		{
			Audio.d(stateTag() + ": setRecording()");
			// Stored in the engine's fields so the not-ready state can read them when it prepares
			// the recorder.
			mTargetFileUri = targetFile;
			mMaxRecordingTime = maxDurationMs;
			onEvent(Event.SET_TARGET_FILE);
		}

		@Override
		public void record()
		{
			Audio.d(stateTag() + ": record()");
			// no-op in initial state
		}

		@Override
		public void stop()
		{
			Audio.d(stateTag() + ": stopRecording()");
			// no-op in initial state
		}

		@Override
		public void release()
		{
			Audio.d(stateTag() + ": release()");
			mRecorder.release();
			onEvent(Event.RELEASE);
		}

		/**
		 * The engine answers isRecording and getRecordingProgress itself from its own fields, so
		 * the state objects throw instead of answering.
		 */
		@Override
		public final boolean isRecording()
		{
			throw new UnsupportedOperationException("not on state");
		}

		@Override
		public final int getRecordingProgress()
		{
			throw new UnsupportedOperationException("not on state");
		}
	}

	private class NotReadyState extends InitialState
	{
		@Override
		public void initialize() // local initialize() method does next init/transition - if it fails(e.g.
		// runtime error) it notifies parent about it by sending INITIALIZE_FAILED event
		{
			Audio.d(stateTag() + ": initialize()");

			try
			{
				// reset returns the recorder to idle so it can be set up again after an earlier
				// recording. The setters then follow the order MediaRecorder requires: source,
				// output format, encoder, then output file.
				mRecorder.reset();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// The file is written to the path part of the URI.
				mRecorder.setOutputFile(mTargetFileUri.getPath());
				// The same limit is also handed to MediaRecorder as its maximum duration.
				mRecorder.setMaxDuration(mMaxRecordingTime);
				mRecorder.prepare();
				onEvent(Event.INITIALIZE);
			}
			catch (IllegalArgumentException | IllegalStateException e)
			{
				onEvent(Event.INITIALIZE_FAILED);
			}
			catch (RuntimeException | IOException e)
			{
				onEvent(Event.INITIALIZE_FAILED);
			}
		}
	}

	private class ReadyState extends InitialState
	{
		@Override
		public void initialize() // local initialize() method does nothing - it is just a marker/start point of a state.
		// this method is invoked on transition to it.
		{
			Audio.d(stateTag() + ": initialize()");
		}

		@Override
		public void record()
		{
			Audio.d(stateTag() + ": record()");
			try
			{
				mRecorder.start();
				// Taken only after start succeeds, so progress counts from the moment capture
				// began.
				mRecordStartTime = (int) SystemClock.uptimeMillis();
				onEvent(Event.RECORD);
			}
			catch (IllegalStateException e)
			{
				onEvent(Event.ERROR);
			}
			catch (RuntimeException e)
			{
				onEvent(Event.ERROR);
			}
		}
	}

	private class RecordingState extends InitialState
	{
		@Override
		public void initialize() // local initialize() method does nothing - it is just a marker/start point of a state.
		// this method is invoked on transition to it.
		{
			Audio.d(stateTag() + ": initialize()");
		}

		@Override
		public void setRecordingTarget(Uri targetFile, int maxDurationMs)
		{
			Audio.d(stateTag() + ": setRecording()");
		}

		@Override
		public void stop()
		{
			try
			{
				mRecorder.stop();
				// STOP returns to the initial state, so the next recording needs
				// setRecordingTarget again, which resets and prepares the recorder.
				onEvent(Event.STOP);
			}
			catch (IllegalStateException e)
			{
				onEvent(Event.ERROR);
			}
			catch (RuntimeException stopException)
			{
				onEvent(Event.INITIALIZE_FAILED);
			}
		}

		@Override
		public void release()
		{
			try
			{
				// Releasing during a recording stops capture first and only then frees the
				// recorder.
				mRecorder.stop();
				mRecorder.release();
				onEvent(Event.RELEASE);
			}
			catch (IllegalStateException e)
			{
				onEvent(Event.ERROR);
			}
			catch (RuntimeException stopException)
			{
				onEvent(Event.INITIALIZE_FAILED);
			}
		}
	}
}
