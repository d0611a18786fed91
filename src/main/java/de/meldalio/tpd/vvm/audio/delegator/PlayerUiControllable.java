package de.meldalio.tpd.vvm.audio.delegator;

/**
 * A player's controls, as the player events drive them.
 */
public interface PlayerUiControllable {

    void setPlaybackDuration(int totalTimeInMs);

    void updatePlaybackProgress(int currentTimeInMs);

    void setPlayEnabled(boolean enabled);

    void setPlaying(boolean playing);
}
