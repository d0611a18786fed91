package de.meldalio.tpd.vvm.audio.delegator;

import com.squareup.otto.Subscribe;

import de.meldalio.tpd.vvm.audio.engine.AudioPlayerService;
import de.meldalio.tpd.vvm.audio.event.DurationUpdatedEvent;
import de.meldalio.tpd.vvm.audio.event.ProgressUpdatedEvent;

/**
 * Registered on the player bus, it hands the player's events on to a {@link PlayerUiControllable}.
 */
public class PlayerUiControllableEventDelegator {

    private final PlayerUiControllable mControllable;

    public PlayerUiControllableEventDelegator(PlayerUiControllable controllable) {
        mControllable = controllable;
    }

    @Subscribe
    public void onDurationUpdated(DurationUpdatedEvent event) {
        mControllable.setPlaybackDuration(event.getDuration());
    }

    @Subscribe
    public void onProgressUpdated(ProgressUpdatedEvent event) {
        mControllable.updatePlaybackProgress(event.getProgress());
    }

    @Subscribe
    public void onPlayerStateChanged(AudioPlayerService.State state) {
        mControllable.setPlayEnabled(state == AudioPlayerService.State.READY_TO_PLAY
                || state == AudioPlayerService.State.PLAYING
                || state == AudioPlayerService.State.PAUSED
                || state == AudioPlayerService.State.PLAY_REQUESTED);
        mControllable.setPlaying(state == AudioPlayerService.State.PLAYING
                || state == AudioPlayerService.State.PLAY_REQUESTED);
    }
}
