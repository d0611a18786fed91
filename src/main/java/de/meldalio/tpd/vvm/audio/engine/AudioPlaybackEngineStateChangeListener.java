package de.meldalio.tpd.vvm.audio.engine;

/**
 * Listener for {@link AudioPlaybackEngine} state changes
 */
public interface AudioPlaybackEngineStateChangeListener {

   /**
    * NOT_READY_TO_PLAY may arrive several times in a row while a source is being loaded.
    */
   enum AudioPlaybackEngineState {
      NOT_READY_TO_PLAY,
      READY_TO_PLAY,
      PLAYING,
      PAUSED,
      RELEASED,
      ERROR
   }

   /**
    * Called when a {@link AudioPlaybackEngineState} state has change
    */
   void onPlayerStateChange(AudioPlaybackEngineState newState);

}
