/*
 * Plays one audio file at a time through a MediaPlayer, modelled as a state machine whose current
 * state object in mState receives every public control call. A state method acts on the player and
 * then raises an Event; onEvent picks the next state, and each transitionTo method sets mState,
 * reports the mapped state to the listener and calls that state's initialize(). The Idle and
 * Initialized states do their work in initialize() and raise the next event straight away, so
 * setAudioSource runs reset, setDataSource and a blocking prepare() on the calling thread and
 * returns in the prepared state. The player's own error and completion callbacks feed the same
 * onEvent.
 */
package de.meldalio.tpd.vvm.audio.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import de.meldalio.tpd.vvm.audio.Audio;
import de.meldalio.tpd.vvm.audio.AudioModule;
import de.meldalio.tpd.vvm.audio.AudioModuleConfig;
import de.meldalio.tpd.vvm.audio.engine.AudioPlaybackEngineStateChangeListener.AudioPlaybackEngineState;

import java.io.IOException;

/**
 * Plays an audio file through a {@link MediaPlayer} on the
 * {@link AudioModuleConfig#getPlaybackStreamType()} stream and reports
 * events via a {@link AudioPlaybackEngineStateChangeListener}.<br/>
 * This class uses a state machine to manage the underlying Android
 * MediaPlayer.
 */
public class AudioPlaybackEngine implements IAudioPlaybackEngine {

    private Context mContext;
    private Uri mAudioFileUri;
    private AudioModuleConfig audioModuleConfig;
    private AudioPlaybackEngineStateChangeListener mStateListener;

    /**
     * Cached from getDuration() after each successful prepare(); it is 0 until the first one
     * succeeds and keeps the last value after later failures.
     */
    private int mAudioFileDuration = 0;
    /**
     * Lets IdleState retry setDataSource once after an IllegalStateException; set back to 0 only
     * when setDataSource succeeds.
     */
    private int mInitializationRetryCounter = 0;
    protected MediaPlayer mPlayer;
    /**
     * Typed as the base state because all other states extend InitialState; once the constructor
     * has run it points to one of the six state fields below.
     */
    protected InitialState mState;

    /* wrap all states of media player in inner classes */
    protected final InitialState mInitialState = new InitialState();
    protected final IdleState mIdleState = new IdleState();
    protected final InitializedState mInitializedState = new InitializedState();
    protected final PreparedState mPreparedState = new PreparedState();
    protected final PlayingState mPlayingState = new PlayingState();
    protected final PausedState mPausedState = new PausedState();

    public AudioPlaybackEngine(Context context, AudioModule audioModule, AudioPlaybackEngineStateChangeListener stateListener) {
        this.mContext = context;
        this.audioModuleConfig = audioModule.getAudioModuleConfig();
        this.mStateListener = stateListener;

        // The player must exist before the first transition, since the state methods use mPlayer;
        // the listener hears NOT_READY_TO_PLAY from inside this constructor.
        initMediaPlayer();
        transitionToInitialState();
    }

    /**
     * MediaPlayer throws IllegalStateException when isPlaying() is called in a state that doesn't
     * allow it, and that is turned into false here.
     */
    public boolean isPlaying() {
        boolean result;
        try {
            result = mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            result = false;
            Audio.w("MediaPlayer was in wrong state to call isPlaying().", e);
        }
        return result;
    }

    public int getDuration() {
        return mAudioFileDuration;
    }

    /**
     * Position is reported only while playing, so a paused player gives 0 rather than the point
     * where it stopped.
     */
    public int getPlaybackProgress() {
        return isPlaying() ? mPlayer.getCurrentPosition() : 0;
    }

    protected void initMediaPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(audioModuleConfig.getPlaybackStreamType());

        // Returning true marks the error as handled, so MediaPlayer doesn't also call the
        // completion listener; the ERROR event reloads mAudioFileUri through IdleState.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Audio.d("onError");
                onEvent(Event.ERROR);
                return true;
            }
        });

        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Audio.d("onSeekComplete");
            }
        });

        // Completion moves back to PreparedState, where play() calls start() again and playback
        // restarts from the beginning.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Audio.d("onCompletion");
                onEvent(Event.PLAYBACK_COMPLETE);
            }
        });
    }

    /**
     * Only called from the constructor; InitialState waits for setAudioSource and only logs the
     * other controls, apart from release.
     */
    private void transitionToInitialState() {
        Audio.d("-> InitialState");
        mState = mInitialState;
        if (mStateListener != null)
            mStateListener.onPlayerStateChange(AudioPlaybackEngineState.NOT_READY_TO_PLAY);
        mState.initialize();
        Audio.d("Call setAudioSource() to transition to next state");
    }

    /**
     * Entering IdleState immediately resets the player and loads mAudioFileUri, so this transition
     * is how stop, error and a new source all reload the file.
     */
    private void transitionToIdleState() {
        Audio.d("-> IdleState");
        mState = mIdleState;
        if (mStateListener != null)
            mStateListener.onPlayerStateChange(AudioPlaybackEngineState.NOT_READY_TO_PLAY);
        mState.initialize();
    }

    private void transitionToInitializedState() {
        Audio.d("-> InitializedState");
        mState = mInitializedState;
        if (mStateListener != null)
            mStateListener.onPlayerStateChange(AudioPlaybackEngineState.NOT_READY_TO_PLAY);
        mState.initialize();
    }

    /**
     * READY_TO_PLAY is reported before initialize(), which for the ready states does nothing more
     * than log.
     */
    private void transitionToPreparedState() {
        Audio.d("-> PreparedState");
        mState = mPreparedState;
        if (mStateListener != null)
            mStateListener.onPlayerStateChange(AudioPlaybackEngineState.READY_TO_PLAY);
        mState.initialize();
    }

    private void transitionToPlayingState() {
        Audio.d("-> PlayingState");
        mState = mPlayingState;
        if (mStateListener != null)
            mStateListener.onPlayerStateChange(AudioPlaybackEngineState.PLAYING);
        mState.initialize();
    }

    private void transitionToPausedState() {
        Audio.d("-> PausedState");
        mState = mPausedState;
        if (mStateListener != null)
            mStateListener.onPlayerStateChange(AudioPlaybackEngineState.PAUSED);
        mState.initialize();
    }

    @Override
    public void play() {
        mState.play();
    }

    @Override
    public void pause() {
        mState.pause();
    }

    @Override
    public void stop() {
        mState.stop();
    }

    @Override
    public void seek(int seekTime) {
        mState.seek(seekTime);
    }

    @Override
    public void setAudioSource(Uri filePath) {
        mState.setAudioSource(filePath);
    }

    @Override
    public void startTrackingTouch() {
        mState.startTrackingTouch();
    }

    @Override
    public void stopTrackingTouch() {
        mState.stopTrackingTouch();
    }

    @Override
    public void release() {
        mState.release();
    }

    /**
     * Example path for setAudioSource from InitialState: SET_AUDIO_SOURCE enters IdleState
     * (NOT_READY_TO_PLAY), its initialize raises INITIALIZE, InitializedState (NOT_READY_TO_PLAY)
     * prepares and raises PREPARE, and PreparedState reports READY_TO_PLAY, all nested inside the
     * first call.
     */
    private void onEvent(Event event) {

        Audio.d("Event: " + event.name());
        switch (event) {
            case INITIALIZE:
                transitionToInitializedState();
                break;
            case INITIALIZE_FAILED:
            case PREPARE_FAILED:
                // Reports ERROR and then releases through the current state, which also reports
                // RELEASED. A new player takes the next source.
                if (mStateListener != null)
                    mStateListener.onPlayerStateChange(AudioPlaybackEngineState.ERROR);
                release();
                // mState is left unchanged, so the Idle or Initialized state stays current, and
                // its inherited setAudioSource starts the chain again on this new player.
                initMediaPlayer();
                break;
            case PREPARE:
            case PLAYBACK_COMPLETE:
                transitionToPreparedState();
                break;
            case PLAY:
                transitionToPlayingState();
                break;
            case PAUSE:
                transitionToPausedState();
                break;
            // After MediaPlayer.stop() the player must be prepared again before start();
            // IdleState's reset, setDataSource and prepare leave it ready to replay the same file.
            case STOP:
            case SET_AUDIO_SOURCE:
            case ERROR:
                transitionToIdleState();
                break;
            // No transition happens here: mState stays whatever it was, and the listener hears
            // RELEASED.
            case RELEASE:
                if (mStateListener != null)
                    mStateListener.onPlayerStateChange(AudioPlaybackEngineState.RELEASED);
                break;
            default:
                Audio.e("Unhandled event: " + event.name());
                transitionToIdleState();
                break;
        }

    }

    /**
     * Base state, and the state before any source is set: every control only logs, except
     * setAudioSource, which stores the URI and moves to IdleState, and release, which frees the
     * player. The Prepared and Paused states inherit this setAudioSource, so changing the source
     * there skips stopping the player and relies on IdleState's reset().
     */
    private class InitialState implements IAudioPlaybackEngine {
        /**
         * Canonical name of the runtime subclass, so inherited log lines name the actual state.
         */
        String stateTag() {
            return getClass().getCanonicalName();
        }

        public void initialize() {
            Audio.d(stateTag() + ": Initialize()");
        }

        @Override
        public void play() {
            Audio.d(stateTag() + ": play");
        }

        @Override
        public void pause() {
            Audio.d(stateTag() + ": pause");
        }

        @Override
        public void stop() {
            Audio.d(stateTag() + ": stop");
        }

        @Override
        public void seek(int seekTime) {
            Audio.d(stateTag() + ": seek");
        }

        @Override
        public void setAudioSource(Uri filePath) {
            Audio.d(stateTag() + ": setAudioSource " + filePath);
            mAudioFileUri = filePath;
            onEvent(Event.SET_AUDIO_SOURCE);
        }

        @Override
        public void startTrackingTouch() {
            Audio.d(stateTag() + ": startTrackingTouch");
        }

        @Override
        public void stopTrackingTouch() {
            Audio.d(stateTag() + ": stopTrackingTouch");
        }

        @Override
        public void release() {
            Audio.d(stateTag() + ": release");
            mPlayer.release();
            onEvent(Event.RELEASE);
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getPlaybackProgress() {
            return 0;
        }

        @Override
        public boolean isPlaying() {
            return false;
        }
    }

    /**
     * Loads the source: reset() returns the player to its idle state, so setDataSource is allowed
     * whatever state the player was in before.
     */
    private class IdleState extends InitialState {
        @Override
        public void initialize() {
            Audio.d(stateTag() + ": Initialize() " + String.valueOf(mAudioFileUri));
            try {
                mPlayer.reset();
                mPlayer.setDataSource(mContext, mAudioFileUri);
                mInitializationRetryCounter = 0;
                onEvent(Event.INITIALIZE);
            } catch (IllegalArgumentException e) {
                Audio.d(stateTag() + ": Initialize() failed IllegalArgumentException " , e);
                onEvent(Event.INITIALIZE_FAILED);
            } catch (SecurityException e) {
                Audio.d(stateTag() + ": Initialize() failed SecurityException " , e);
                onEvent(Event.INITIALIZE_FAILED);
            } catch (IllegalStateException e) {
                Audio.d(stateTag() + ": Initialize() failed IllegalStateException " , e);
                // Example: a first IllegalStateException sets the counter to 1 and raises
                // SET_AUDIO_SOURCE, which re-enters this method recursively; a second one, with
                // the counter at 1, raises INITIALIZE_FAILED.
                if (mInitializationRetryCounter == 0) {
                    Audio.d("Try to recover, could be a known MediaPlayer issue",e);
                    mInitializationRetryCounter++;
                    onEvent(Event.SET_AUDIO_SOURCE);       // idle -> set_audio_source -> idle
                } else {
                    Audio.d("Could not recover",e);
                    onEvent(Event.INITIALIZE_FAILED);
                }
            } catch (IOException e) {
                Audio.d(stateTag() + ": Initialize() failed IOException " , e);
                onEvent(Event.INITIALIZE_FAILED);
            }
        }
    }

    /**
     * Prepares synchronously; both an illegal state and an I/O failure end in PREPARE_FAILED,
     * which reports ERROR and replaces the player.
     */
    private class InitializedState extends InitialState {
        @Override
        public void initialize() {
            Audio.d(stateTag() + ": Initialize()");
            try {
                mPlayer.prepare();
                mAudioFileDuration = mPlayer.getDuration();
                onEvent(Event.PREPARE);
            } catch (IllegalStateException | IOException e) {
                onEvent(Event.PREPARE_FAILED);
            }
        }
    }

    /**
     * Shared by the Prepared, Playing and Paused states, where the player accepts start, stop and
     * seekTo; any IllegalStateException becomes ERROR, which reloads the source through IdleState.
     */
    private abstract class ReadyState extends InitialState {
        @Override
        public void play() {
            Audio.d(stateTag() + ": play");
            try {
                mPlayer.start();
                // If start() returns without the player running, this is treated like an exception
                // and reported as ERROR.
                if (mPlayer.isPlaying())
                    onEvent(Event.PLAY);
                else
                    onEvent(Event.ERROR);
            } catch (IllegalStateException e) {
                onEvent(Event.ERROR);
            }
        }

        @Override
        public void stop() {
            Audio.d(stateTag() + ": stop");
            try {
                mPlayer.stop();
                onEvent(Event.STOP);
            } catch (IllegalStateException e) {
                onEvent(Event.ERROR);
            }
        }

        @Override
        public void seek(int seekTime) {
            Audio.d(stateTag() + ": SeekBar moved to " + seekTime + " ms");
            try {
                // Seeking changes no state, and the seek-complete callback only logs.
                mPlayer.seekTo(seekTime);
            } catch (IllegalStateException e) {
                onEvent(Event.ERROR);
            }
        }
    }

    /**
     * Prepared and Paused behave the same and differ only in what their transition reports to the
     * listener.
     */
    private final class PreparedState extends ReadyState {
    }

    private final class PlayingState extends ReadyState {
        @Override
        public void play() {
            Audio.d(stateTag() + ": play !!!");
        }

        @Override
        public void pause() {
            Audio.d(stateTag() + ": pause");
            try {
                mPlayer.pause();
                onEvent(Event.PAUSE);
            } catch (IllegalStateException e) {
                onEvent(Event.ERROR);
            }
        }

        /**
         * Pauses without raising an event, so mState stays PlayingState and the listener still
         * sees PLAYING while the user drags; in the Paused and Prepared states touch tracking only
         * logs.
         */
        @Override
        public void startTrackingTouch() {
            Audio.d(stateTag() + ": startTrackingTouch");
            try {
                mPlayer.pause();
            } catch (IllegalStateException e) {
                onEvent(Event.ERROR);
            }
        }

        @Override
        public void stopTrackingTouch() {
            // Resuming raises PLAY even though the state is already PlayingState, so the listener
            // hears PLAYING a second time.
            Audio.d(stateTag() + ": stopTrackingTouch");
            try {
                mPlayer.start();
                if (mPlayer.isPlaying())
                    onEvent(Event.PLAY);
                else
                    onEvent(Event.ERROR);
            } catch (IllegalStateException e) {
                onEvent(Event.ERROR);
            }
        }

        /**
         * Stops the current playback before storing the new URI; IdleState then resets and loads
         * it, ending in PreparedState without starting playback.
         */
        @Override
        public void setAudioSource(Uri filePath) {
            Audio.d(stateTag() + ": setAudioSource " + filePath);
            try {
                mPlayer.stop();
                mAudioFileUri = filePath;
                onEvent(Event.SET_AUDIO_SOURCE);
            } catch (IllegalStateException e) {
                onEvent(Event.ERROR);
            }
        }
    }

    private final class PausedState extends ReadyState {
    }

    /**
     * Inputs to onEvent; PREPARE and PLAYBACK_COMPLETE share a target state, as do STOP,
     * SET_AUDIO_SOURCE and ERROR.
     */
    private enum Event {

        INITIALIZE,
        INITIALIZE_FAILED,

        PREPARE,
        PREPARE_FAILED,

        PLAY,

        PLAYBACK_COMPLETE,

        PAUSE,

        STOP,

        SET_AUDIO_SOURCE,

        ERROR,
        RELEASE

    }

}
