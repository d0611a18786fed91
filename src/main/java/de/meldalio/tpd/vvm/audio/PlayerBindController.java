/*
 * Ties a UI screen to an in-process audio player service and relays its state, progress and
 * duration over the player UI bus. initialize creates and binds the service, then registers a
 * callback and the bus producers; release undoes all of this. releaseIfNotChangingConfiguration
 * skips release during a configuration change, so the next initialize keeps the live service.
 * Service callbacks first let the subclass react, then update the state cache and post events on
 * the main thread. Seek bar and pause calls go to the bound player interface.
 */
package de.meldalio.tpd.vvm.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import de.meldalio.tpd.vvm.audio.engine.AudioPlayerService;
import de.meldalio.tpd.vvm.audio.engine.AudioPlayerService.State;
import de.meldalio.tpd.vvm.audio.engine.IAudioPlayerService;
import de.meldalio.tpd.vvm.audio.engine.IAudioPlayerServiceCallback;
import de.meldalio.tpd.vvm.audio.event.AudioPlayerEvent;
import de.meldalio.tpd.vvm.audio.event.DurationUpdatedEvent;
import de.meldalio.tpd.vvm.audio.event.ProgressUpdatedEvent;
import de.meldalio.tpd.vvm.audio.output.AudioOutputManager;

public abstract class PlayerBindController implements IPlaybackController 
{
	protected final IAudioPlayerServiceCallback mCallback = new MyServiceCallback();
	protected final Context mContext;

    /**
     * Starts as the DUMMY placeholder and returns to it on reset, so calls made before initialize
     * or after release go to it instead of a service.
     */
    protected IAudioPlayerService mPlayerInterface = IAudioPlayerService.DUMMY;
    protected AudioOutputManager mAudioOutputManager;
    private AudioPlayerService mAudioPlayerService;
    protected PlaybackStateCache mPlaybackStateCache = new PlaybackStateCache();
    protected Bus mPlayerUiBus;
    private ProgressDurationProducer mProgressDurationProducer = new ProgressDurationProducer();
    /**
     * Set when the activity was released for a configuration change; the next initialize clears it
     * and keeps the existing service.
     */
    private boolean mIsChangingConfigurations = false;
    private AudioModule mAudioModule;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the controller; that must be the main thread for postOnUi to reach the UI.
     */
    protected final Handler mUiHandler = new Handler();


    protected PlayerBindController(AudioModule audioModule) {
        mAudioModule = audioModule;
        mContext = audioModule.getContext();
        mAudioOutputManager = audioModule.getAudioOutputManager();
        mPlayerUiBus = audioModule.getBus();
    }

    public boolean initialize()
    {
        Audio.d(this + ".initialize()");

        // Coming back after a configuration change, the service, callback and bus registrations
        // were never released, so building them again would duplicate them. Returning false tells
        // the caller nothing new was set up.
        if (mIsChangingConfigurations) {
            mIsChangingConfigurations = false;
            Audio.d("Welcome back - we knew you will be back ... ");
            return false;
        }

        Context context = mContext;
        resetStateParameters();

        mAudioPlayerService = new AudioPlayerService(context);
        mAudioPlayerService.onCreate(mAudioModule);

        mPlayerInterface = mAudioPlayerService.onBind();
        mPlayerInterface.registerCallback(mCallback);
        Audio.d("Service bound");

        // Registering the producers lets the bus hand the current progress, duration and playback
        // state to matching subscribers.
        mPlayerUiBus.register(mProgressDurationProducer);
        mPlayerUiBus.register(mPlaybackStateCache);

        return true;
    }

	protected void resetStateParameters() 
    {
		mPlayerInterface = IAudioPlayerService.DUMMY;
        mPlaybackStateCache.reset();
        mIsChangingConfigurations = false;
	}

    void postOnUi(final Object event) {
        Audio.v("postOnUi " + event);
        // Check if the current thread matches the UI thread (main) if the thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The current thread matches the UI thread and therefore run it direct.
            mPlayerUiBus.post(event);
        } else {
            // Executes this runnable on the main thread so it runs on the ui thread.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayerUiBus.post(event);
                }
            });

        }
    }

	/**
	 * @return true if release was performed
	 */
	public boolean releaseIfNotChangingConfiguration(FragmentActivity activity) 
    {
		// Before Honeycomb this is always false, so the controller is always fully released there.
		boolean isChangingConfigurations = DeviceUtils.isChangingConfigurations(activity);
		Audio.d(this + ".release() isChangingConfigurations: " + isChangingConfigurations);
		if (isChangingConfigurations) 
        {
			// Anticipating that we will be back soon
			mIsChangingConfigurations = true;
			Audio.d("Stay tuned we are coming back soon ... ");
			return false;
		}

		return release();
	}

	/**
	 * Needs a prior full initialize, since it destroys the service created there; afterwards the
	 * player interface is the DUMMY again.
	 */
	public boolean release() 
    {
		mPlayerUiBus.unregister(mProgressDurationProducer);
        mPlayerUiBus.unregister(mPlaybackStateCache);   
        mPlayerInterface.unregisterCallback(mCallback);
        mAudioPlayerService.onDestroy();
		resetStateParameters();
		return true;
	}

    protected void firePlayerEvent(AudioPlayerEvent audioPlayerEvent) {
        postOnUi(audioPlayerEvent);
    }

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. Progress set from code while playback advances also reports here,
		// with fromUser false, and must not seek the player.
		if (fromUser) {
			mPlayerInterface.seek(progress);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
        mPlayerInterface.startTrackingTouch();
    }

	public void onStopTrackingTouch(SeekBar seekBar) {
        mPlayerInterface.stopTrackingTouch();
    }


    private void firePlaybackStateChange(State newState) {
        mPlaybackStateCache.setPlaybackState(newState);
        postOnUi(newState);
    }

    public boolean isPlaying() {
        return mPlaybackStateCache.getPlaybackState() == State.PLAYING;
    }

    /**
     * @return true if it was playing otherwise not.
     */
    public boolean pauseIfPlaying() {
        final boolean isPlaying = isPlaying();
        if (isPlaying) {
            mPlayerInterface.pause();
        }
        return isPlaying;
    }

    public void registerUi(Object object) {
        mPlayerUiBus.register(object);
    }

    public void unregisterUi(Object object) {
        mPlayerUiBus.unregister(object);
    }

    private final class MyServiceCallback implements IAudioPlayerServiceCallback {

        @Override
        public void playerStateChanged(State newState) {
            // The subclass handles the new state before it is cached, so while it does, the cache
            // still holds the previous state.
            handlePlaybackStateChange(newState);
            firePlaybackStateChange(newState);

        }

        @Override
        public void playbackProgressChanged(int millis) {
            // Runs the subclass hook first, then posts a fresh progress event read from the
            // service, not from millis.
            onProgressUpdated(millis);
            notifyProgressUpdate();
        }
    }
    protected abstract void handlePlaybackStateChange(State newState);


    protected void notifyProgressUpdate() {
        postOnUi(mProgressDurationProducer.getProgress());
    }

    protected void notifyDurationUpdate() {
        postOnUi(mProgressDurationProducer.getDuration());
    }

    public int getProgress() {
        return mPlayerInterface.getProgress();
    }

    public int getDuration() {
        return mPlayerInterface.getDuration();
    }

    protected void onProgressUpdated(int millis) {
    }

    /**
     * Otto producers: when a subscriber to these event types registers, the bus calls them for the
     * current progress or duration, each read live from the player interface.
     */
    private class ProgressDurationProducer {
        @Produce
        public ProgressUpdatedEvent getProgress() {
            return new ProgressUpdatedEvent(PlayerBindController.this.getProgress());
        }

        @Produce
        public DurationUpdatedEvent getDuration() {
            return new DurationUpdatedEvent(PlayerBindController.this.getDuration());
        }
    }
}
