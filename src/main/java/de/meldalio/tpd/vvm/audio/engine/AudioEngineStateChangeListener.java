/*
 * Receives AudioEngine's translated states; recording states also arrive through
 * onPlayerStateChange.
 */
package de.meldalio.tpd.vvm.audio.engine;

public interface AudioEngineStateChangeListener {
   void onPlayerStateChange (AudioEngineState newState);
}
