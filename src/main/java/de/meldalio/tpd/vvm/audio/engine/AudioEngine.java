/*
 * Combines one playback engine and one recording engine behind a single object that implements
 * both engine interfaces, passing each control call to the matching engine. It registers itself as
 * the state listener of both, translates their states into AudioEngineState values for one outside
 * listener, and holds a screen-dim wake lock while either engine reports PLAYING or RECORDING,
 * releasing it on every other reported state. Both engines report through the same listener
 * method, so callers tell recording states from playback states only by the value.
 */
package de.meldalio.tpd.vvm.audio.engine;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import de.meldalio.tpd.vvm.audio.Audio;
import de.meldalio.tpd.vvm.audio.AudioModule;

public class AudioEngine implements
      AudioPlaybackEngineStateChangeListener,
      AudioRecordingEngineStateChangeListener,
      IAudioPlaybackEngine,
      IAudioRecordingEngine
{

   /**
    * Assigned only by the public constructor; the package-private constructor leaves this field
    * and mRecordingEngine unset.
    */
   protected IAudioPlaybackEngine mPlayerEngine;
   protected IAudioRecordingEngine mRecordingEngine;
   private final PowerManager.WakeLock mWakeLock;
   private final AudioEngineStateChangeListener mStateListener;

   /**
    * Package-private Constructor for creating a "stub" {@link AudioEngine} with no engines.
    * @param context Android Context
    * @param stateListener {@link AudioEngineStateChangeListener} listener for audio engine
    */
   AudioEngine(Context context, AudioEngineStateChangeListener stateListener)
   {
      final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      mWakeLock = powerManager.newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AudioEngine");
      // Not reference counted, so repeated acquire() calls from repeated PLAYING or RECORDING
      // reports don't stack, and a single release() drops the lock.
      mWakeLock.setReferenceCounted(false);
      mStateListener = stateListener;
   }

   public AudioEngine(Context context,
                      AudioModule audioModule,
                      AudioEngineStateChangeListener stateListener)
   {
      // Runs first so the wake lock and listener exist before AudioPlaybackEngine's constructor
      // reports its first NOT_READY_TO_PLAY back through this object.
      this(context, stateListener);
      mPlayerEngine = new AudioPlaybackEngine(context, audioModule, this);
      // The recording engine comes from the module rather than being built here, and this object
      // is its listener as well.
      mRecordingEngine = audioModule.createRecordingEngine(this);
   }

   /**
    * Guarded by isHeld() because most reported states end up here, often several times in a row,
    * while the lock is usually not held.
    */
   private void releaseWakeLock()
   {
      if (mWakeLock.isHeld())
      {
         mWakeLock.release();
      }
   }

   @Override public void pause()
   {
      mPlayerEngine.pause();
   }

   @Override public void play()
   {
      mPlayerEngine.play();
   }

   @Override public void release()
   {
      mPlayerEngine.release();
      mRecordingEngine.release();
   }

   @Override public void seek(int seekTime)
   {
      mPlayerEngine.seek(seekTime);
   }

   @Override public void setAudioSource(Uri filePath)
   {
      mPlayerEngine.setAudioSource(filePath);
   }

   @Override public void startTrackingTouch()
   {
      mPlayerEngine.startTrackingTouch();
   }

   /**
    * An active recording takes priority: while recording, only the recorder is stopped and
    * playback is left as it is.
    */
   @Override public void stop()
   {
      if(mRecordingEngine.isRecording())
      {
         mRecordingEngine.stop();
      }
      else
      {
         mPlayerEngine.stop();
      }
   }

   @Override public void stopTrackingTouch()
   {
      mPlayerEngine.stopTrackingTouch();
   }

   /**
    * Always returns 0; the playback length comes from getPlaybackDuration().
    */
   @Override public int getDuration()
   {
      return 0;
   }

   public int getPlaybackDuration() {
      return mPlayerEngine.getDuration();
   }

   @Override public int getPlaybackProgress()
   {
      return mPlayerEngine.getPlaybackProgress();
   }

   @Override public boolean isPlaying()
   {
      return mPlayerEngine.isPlaying();
   }

   @Override public void record()
   {
      mRecordingEngine.record();
   }

   @Override public void setRecordingTarget(Uri target, int maxDuration)
   {
      mRecordingEngine.setRecordingTarget(target, maxDuration);
   }

   @Override public boolean isRecording()
   {
      return mRecordingEngine.isRecording();
   }

   @Override public int getRecordingProgress()
   {
      return mRecordingEngine.getRecordingProgress();
   }

   @Override public void onPlayerStateChange(AudioPlaybackEngineState newState)
   {
      // PLAYING is the only playback state that takes the wake lock; every other mapped state
      // releases it after the listener has been told.
      switch (newState) {
         case NOT_READY_TO_PLAY:
            mStateListener.onPlayerStateChange(AudioEngineState.NOT_READY_TO_PLAY);
            releaseWakeLock();
            break;
         case READY_TO_PLAY:
            mStateListener.onPlayerStateChange(AudioEngineState.READY_TO_PLAY);
            releaseWakeLock();
            break;
         case PLAYING:
            mStateListener.onPlayerStateChange(AudioEngineState.PLAYING);
            mWakeLock.acquire();
            break;
         case PAUSED:
            mStateListener.onPlayerStateChange(AudioEngineState.PAUSED);
            releaseWakeLock();
            break;
         case RELEASED:
            mStateListener.onPlayerStateChange(AudioEngineState.RELEASED);
            releaseWakeLock();
            break;
         case ERROR:
            mStateListener.onPlayerStateChange(AudioEngineState.ERROR);
            releaseWakeLock();
            break;
         default:
            Audio.e("Unhandled AudioPlaybackEngineState");
      }
   }

   @Override public void onRecorderStateChange(AudioRecordingEngineState newState)
   {
      // Recording states go to the same listener method as playback states; RECORDING takes the
      // wake lock and the rest release it.
      switch (newState) {
         case NOT_READY_TO_RECORD:
            mStateListener.onPlayerStateChange(AudioEngineState.NOT_READY_TO_RECORD);
            releaseWakeLock();
            break;
         case READY_TO_RECORD:
            mStateListener.onPlayerStateChange(AudioEngineState.READY_TO_RECORD);
            releaseWakeLock();
            break;
         case RECORDING:
            mStateListener.onPlayerStateChange(AudioEngineState.RECORDING);
            mWakeLock.acquire();
            break;
         case RELEASED:
            mStateListener.onPlayerStateChange(AudioEngineState.RELEASED);
            releaseWakeLock();
            break;
         case ERROR:
            mStateListener.onPlayerStateChange(AudioEngineState.ERROR);
            releaseWakeLock();
            break;
         default:
            Audio.e("Unhandled AudioRecordingEngineState");
      }
   }
}
