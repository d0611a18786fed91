package de.meldalio.tpd.vvm.audio;

import android.net.Uri;

import de.meldalio.tpd.vvm.audio.engine.AudioPlayerService.State;
import de.meldalio.tpd.vvm.audio.event.AudioPlayerEvent;
import de.meldalio.tpd.vvm.audio.output.AudioOutputManager;

/**
 * Adds an audio source and play/pause toggling. A play request made before the player is ready is
 * held until READY_TO_PLAY.
 */
public class PlayerController extends PlayerBindController
{
	private Uri mAudioSourceUri = null;
    protected boolean mPlayOnReadyToPlay = false;

	public PlayerController(AudioModule audioModule) {
        super(audioModule);
    }

	@Override
	protected void resetStateParameters() 
    {
		super.resetStateParameters();
		mAudioSourceUri = null;
        mPlayOnReadyToPlay = false;
	}

    protected void handlePlaybackStateChange(State newState) {
        Audio.d("handlePlaybackStateChange " + newState);
        switch (newState) {

            case READY_TO_PLAY:
                setReadyToPlay();
                // Playing is always stopped when there is new content prepared
                firePlayerEvent(AudioPlayerEvent.STOP_PLAYING);
                break;
            case ERROR:
            // The source is cleared, so isEmpty becomes true and play/pause is ignored until a new
            // source is set.
            case RELEASED:
                mAudioSourceUri = null;
                firePlayerEvent(AudioPlayerEvent.AUDIO_SERVICE_ERROR);
                break;

            default:
                Audio.d("Unhandled playback state in handlePlaybackStateChange " + newState);
                break;
        }
    }

    /**
     * Publishes progress and duration, and starts playback
     * if it was requested before the player was ready.
     */
    protected void setReadyToPlay() {
        notifyProgressUpdate();
        notifyDurationUpdate();

        // Runs from the state callback, before the new state is cached; it is cached here, so
        // onPlayPauseClicked sees the player ready and starts the held play.
        if (mPlayOnReadyToPlay) {
            mPlayOnReadyToPlay = false;
            mPlaybackStateCache.setPlaybackState(State.READY_TO_PLAY);
            onPlayPauseClicked();
        }
    }

    public void setAudioSource(Uri audioSourceUri)
    {
        // Stored before the service call, so isEmpty is false even before READY_TO_PLAY arrives.
        mAudioSourceUri = audioSourceUri;
        mPlayerInterface.setAudioSource(audioSourceUri);
    }

    public void onPlayPauseClicked()
    {
        // With no source set, the click is ignored.
        if (isEmpty()) return;

        // Is Player ready to play?
        if(mPlaybackStateCache.getPlaybackState() == State.NOT_READY_TO_PLAY)
        {
            // Remember the request; setReadyToPlay starts playback once the service reports
            // READY_TO_PLAY.
            mPlayOnReadyToPlay = true;
        }
        else
        {
            boolean wasPlaying = pauseIfPlaying();
            if(!wasPlaying)
            {
                // A fresh start on the internal speaker goes through playDelayed(1000). Resuming,
                // or any other output, plays at once.
                if (mPlaybackStateCache.getPlaybackState() == State.READY_TO_PLAY &&
                        mAudioOutputManager.getCurrent() == AudioOutputManager.AudioOutput.SPEAKER_INTERNAL) {
                    mPlayerInterface.playDelayed(1000);
                } else {
                    mPlayerInterface.play();
                }

                firePlayerEvent(AudioPlayerEvent.START_PLAYING);
            }
        }
    }


	/**
	 * Clears the audio source and stops the player service.
	 */
	public void setEmpty() {
        Audio.v(this + "setEmpty() -> stop()");
		mAudioSourceUri = null;
        mPlayerInterface.stop();
	}
	
	public boolean isEmpty() 
	{
		return mAudioSourceUri == null;
	}
}
