package de.meldalio.tpd.vvm.audio.delegator;

import de.meldalio.tpd.vvm.audio.recorder.RecorderController;
import de.meldalio.tpd.vvm.audio.widget.MicView;

/**
 * Drives the recorder's MicView as a player's controls.
 */
public class MicViewAdapter implements PlayerUiControllable {

    private final MicView mMicView;

    public MicViewAdapter(MicView micView) {
        mMicView = micView;
    }

    public void setPlaybackController(RecorderController controller) {
        mMicView.setController(controller);
    }

    @Override
    public void setPlaybackDuration(int totalTimeInMs) {
        mMicView.setPlaybackDuration(totalTimeInMs);
    }

    @Override
    public void updatePlaybackProgress(int currentTimeInMs) {
        mMicView.setProgress(currentTimeInMs);
    }

    @Override
    public void setPlayEnabled(boolean enabled) {
        mMicView.setSeekable(enabled);
    }

    @Override
    public void setPlaying(boolean playing) {
    }
}
