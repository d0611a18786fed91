/*
 * Drives one player interface through two modes: recording into a target URI, then playing back
 * the result within a cut range. Playback state changes arrive in handlePlaybackStateChange. When
 * a recording ends it switches to playback mode and loads the recorded file as the audio source.
 * The shared Cutting instance limits playback: a play press outside the range first seeks to its
 * start, and progress past its end stops the player. Cutting applies only to a file recorded in
 * this session, not to one passed to setExistingRecording.
 */
package de.meldalio.tpd.vvm.audio.recorder;

import android.net.Uri;

import de.meldalio.tpd.vvm.audio.Audio;
import de.meldalio.tpd.vvm.audio.AudioModule;
import de.meldalio.tpd.vvm.audio.PlayerController;
import de.meldalio.tpd.vvm.audio.engine.AudioPlayerService;
import de.meldalio.tpd.vvm.audio.event.AudioPlayerEvent;

public class RecorderController extends PlayerController
{
	private boolean mIsInRecordingMode = true;
	private Uri mRecordingTargetUri;
	private int mMaxRecordingTime;
	private final Cutting mCutting = new Cutting();

	private boolean isRecorded = false;

	@Override
	protected void resetStateParameters()
	{
		super.resetStateParameters();
		mIsInRecordingMode = true;
		isRecorded = false;
		mRecordingTargetUri = null;
		mMaxRecordingTime = 0;
		mCutting.reset();
	}

	public RecorderController(AudioModule audioModule)
	{
		super(audioModule);
	}

	@Override
	protected void handlePlaybackStateChange(AudioPlayerService.State state)
	{
		Audio.d("handlePlaybackStateChange " + state);

		switch (state)
		{
			case READY_TO_PLAY:
				setReadyToPlay();
				break;
			case READY_TO_RECORD:
				setReadyToRecord();
				break;
			case NOT_READY_TO_RECORD:
				// A drop to NOT_READY_TO_RECORD while the cached state is still RECORDING means
				// the recording has ended, so the session switches to playing back the new file.
				if (isRecording())
				{
					mIsInRecordingMode = false;
					onRecordingFinished();
				}
				break;
			case ERROR:
			case RELEASED:
				firePlayerEvent(AudioPlayerEvent.AUDIO_SERVICE_ERROR);
				break;
			default:
				Audio.w("Unknown playback state in handlePlaybackStateChange: " + state);
		}
	}

	private void onRecordingFinished()
	{
		Audio.d("onRecordingFinished");
		isRecorded = true;
		mPlayerInterface.setAudioSource(mRecordingTargetUri);
		mCutting.reset();
	}

	@Override
	protected void onProgressUpdated(int progress)
	{
		super.onProgressUpdated(progress);
		// The comparison is strict, so progress equal to the end does not stop playback. With end
		// 6000, progress 6000 plays on and 6100 stops.
		if (isCuttingEnabled() && mCutting.getEnd() < progress)
		{
			Audio.d("PAUSE in onProgressUpdated %d %s", progress, mCutting);
			mPlayerInterface.stop();
		}
	}

	@Override
	protected void setReadyToPlay()
	{
		super.setReadyToPlay();
		// An end of 0 marks a cut that has not been set yet, so the range defaults to the whole
		// file once its duration is known.
		if (mCutting.end == 0)
		{
			mCutting.end = mPlayerInterface.getDuration();
		}
		if (!mIsInRecordingMode)
		{
			firePlayerEvent(AudioPlayerEvent.READY_TO_PLAY);
		}
	}

	protected void setReadyToRecord()
	{
		if (mIsInRecordingMode)
		{
			firePlayerEvent(AudioPlayerEvent.READY_TO_RECORD);
			notifyProgressUpdate();
		}
	}

	public void onMiddleButtonClicked()
	{
		if (mIsInRecordingMode)
		{
			if (mPlaybackStateCache.getPlaybackState() != AudioPlayerService.State.NOT_READY_TO_RECORD)
			{
				if (isRecording())
				{
					mPlayerInterface.stop();
				}
				else
				{
					mPlayerInterface.record();
					firePlayerEvent(AudioPlayerEvent.START_RECORDING);
				}
			}
			else
			{
				Audio.e("Not ready to record!");
			}
		}
		else
		{
			if (mPlaybackStateCache.getPlaybackState() != AudioPlayerService.State.NOT_READY_TO_PLAY)
			{
				// A true result from pauseIfPlaying ends the press here; playback starts only when
				// it returns false.
				if (!pauseIfPlaying())
				{
					int progress = getProgress();
					// With a cut of 2000..6000 and the position at 6500, playback seeks back to
					// 2000 before it starts.
					if (isCuttingEnabled() && !mCutting.isProgressInCut(progress))
					{
						int seekTarget = mCutting.getStart();
						Audio.d("Seek to %d before playing now in %d", seekTarget, progress);
						mPlayerInterface.seek(seekTarget);
					}

					mPlayerInterface.play();
					firePlayerEvent(AudioPlayerEvent.START_PLAYING);
				}
			}
			else
			{
				Audio.e("Not ready to play!");
			}
		}
	}

	public void startRecordingMode(Uri targetUri, int maxTimeMs)
	{
		pauseIfPlaying();
		mIsInRecordingMode = true;
		isRecorded = false;
		setRecordingTarget(targetUri, maxTimeMs);
	}

	public boolean isInRecordingMode()
	{
		return mIsInRecordingMode;
	}

	private void setRecordingTarget(Uri targetUri, int maxTimeMs)
	{
		mRecordingTargetUri = targetUri;
		mMaxRecordingTime = maxTimeMs;
		mPlayerInterface.setRecordingTarget(mRecordingTargetUri, maxTimeMs);
	}

	public void setExistingRecording(Uri uri, int maxDurationMs)
	{
		mMaxRecordingTime = maxDurationMs;
		mIsInRecordingMode = false;
		// Unlike a finished recording, an existing recording leaves isRecorded false, so
		// isCuttingEnabled stays false for it.
		isRecorded = false;
		mPlayerInterface.setAudioSource(uri);
		mCutting.reset();
	}

	public int getMaxRecordingTime()
	{
		return mMaxRecordingTime;
	}

	public boolean isRecording()
	{
		return mPlaybackStateCache.getPlaybackState() == AudioPlayerService.State.RECORDING;
	}

	public void onCutChanged()
	{
		pauseIfPlaying();
	}

	@Override
	public boolean isEmpty()
	{
		// a recorder is never considered empty
		return false;
	}

	public boolean isRecorded()
	{
		return isRecorded;
	}

	public boolean isCuttingEnabled()
	{
		return !isInRecordingMode() && isRecorded();
	}

	/**
	 * Returns the live instance, so changes made through it apply at the next progress update or
	 * play press.
	 */
	public Cutting getCutting()
	{
		return mCutting;
	}
}
