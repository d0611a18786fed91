/*
 * Keeps the last known playback state, starting at NOT_READY_TO_PLAY, and as an Otto producer
 * hands it to subscribers when they register.
 */
package de.meldalio.tpd.vvm.audio;

import com.squareup.otto.Produce;

import de.meldalio.tpd.vvm.audio.engine.AudioPlayerService.State;

public class PlaybackStateCache {
    private State mPlaybackState;

    PlaybackStateCache() {
        reset();
    }

    public void reset() {
        mPlaybackState = State.NOT_READY_TO_PLAY;
    }

    public void setPlaybackState(State playbackState) {
        mPlaybackState = playbackState;
    }

    @Produce
    public State getPlaybackState() {
        return mPlaybackState;
    }
}
