/*
 * Keeps a recorder's middle button in step with the audio player. As an Otto subscriber, it
 * receives each AudioPlayerService.State posted on the bus it is registered with, picks an icon
 * and a label for that state, and applies both through setMiddleButton.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.content.Context;
import android.util.Log;

import com.squareup.otto.Subscribe;

import de.meldalio.mds.mbp.R;
import de.meldalio.pde.codelibrary.ui.components.buttons.PDEButton;
import de.meldalio.tpd.vvm.audio.engine.AudioPlayerService;

public class RecorderButtonAdapter {

    private PDEButton mMiddleButton;

    public RecorderButtonAdapter(PDEButton middleButton) {
        mMiddleButton = middleButton;
    }

    /**
     * Otto calls this only while the adapter is registered on a bus. Each not-ready state shows
     * the same icon and label as its ready counterpart, so the button already reads Play or Record
     * before the engine is ready.
     */
    @Subscribe
    public void handlePlaybackStateChange(AudioPlayerService.State state) {
        Log.d("RecorderButtonAdapter", "handlePlaybackStateChange " + state);
        switch (state) {
            case NOT_READY_TO_PLAY:
                setMiddleButton(R.drawable.recorder_play, R.string.btn_play);
                break;

            case NOT_READY_TO_RECORD:
                setMiddleButton(R.drawable.recorder_red_dot, R.string.btn_record);
                break;

            case READY_TO_PLAY:
                setMiddleButton(R.drawable.recorder_play, R.string.btn_play);
                break;

            case READY_TO_RECORD:
                setMiddleButton(R.drawable.recorder_red_dot, R.string.btn_record);
                break;

            case PLAYING:
                setMiddleButton(R.drawable.recorder_pause, R.string.btn_pause);
                break;

            case PAUSED:
                setMiddleButton(R.drawable.recorder_play, R.string.btn_play);
                break;

            case RECORDING:
                setMiddleButton(R.drawable.recorder_stop, R.string.btn_stop);
                break;

            case ERROR:
            case RELEASED:
                // the button keeps its current state
                break;

            default:
                Log.e("RecorderButtonAdapter", "Unknown playback state in handlePlaybackStateChange");
        }
    }

    /**
     * Both arguments are resource ids. They are resolved through the button's own context, so no
     * separate Context has to be kept.
     */
    private void setMiddleButton(int icon, int description) {
        Context context = mMiddleButton.getContext();
        mMiddleButton.setIcon(context.getResources().getDrawable(icon));
        mMiddleButton.setText(context.getString(description));
    }
}
