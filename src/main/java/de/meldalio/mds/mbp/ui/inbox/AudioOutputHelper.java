/*
 * Fragment with no view, added by tag, that lets a screen switch audio output through an action
 * bar item or a bus event. The choices are the internal speaker, the external speaker and a
 * Bluetooth headset. onAttach takes the audio output manager and the event bus from the app's
 * audio module. onResume initializes the manager with the outputs allowed for the inbox or for
 * other screens, then registers on the bus; onPause reverses both. Output changes posted on the
 * bus invalidate the menu, so onPrepareOptionsMenu redraws the item from the manager's current
 * output, and user switches are tagged under a chapter the caller may set.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.tpd.vvm.audio.AudioModule;
import de.meldalio.tpd.vvm.audio.output.AudioOutputManager;
import de.meldalio.tpd.vvm.audio.output.AudioOutputManager.AudioOutput;

import java.util.EnumSet;
import java.util.Set;

import timber.log.Timber;

public final class AudioOutputHelper extends Fragment {

    private AudioOutputManager mAudioOutputManager;
    private Bus mBus;
    private Chapter mTaggingChapter;

    /**
     * Keeps both flags in the arguments bundle, which outlives fragment recreation; onResume reads
     * them back.
     */
    static AudioOutputHelper create(boolean isInbox, boolean showOptionsMenu) {
        Bundle args = new Bundle();
        args.putBoolean("isInbox", isInbox);
        args.putBoolean("showOptionsMenu", showOptionsMenu);
        AudioOutputHelper audioOutputHelper = new AudioOutputHelper();
        audioOutputHelper.setArguments(args);
        return audioOutputHelper;
    }

    /**
     * Reuses a helper already registered under the tag, so at most one is added per manager
     * through this method. When one is found, the flags passed here are ignored and the existing
     * ones stay.
     */
    public static AudioOutputHelper findOrCreate(FragmentManager fragmentManager, boolean isInbox, boolean showOptionsMenu) {
        AudioOutputHelper audioOutputHelper = find(fragmentManager);
        if (audioOutputHelper == null) {
            audioOutputHelper = AudioOutputHelper.create(isInbox, showOptionsMenu);
            // commit is asynchronous, so find can still return null until the transaction has been
            // executed.
            fragmentManager.beginTransaction().add(audioOutputHelper, "AudioOutputHelper").commit();
        }
        return audioOutputHelper;
    }

    static AudioOutputHelper find(FragmentManager fragmentManager) {
        return (AudioOutputHelper) fragmentManager.findFragmentByTag("AudioOutputHelper");
    }

    /**
     * Obtains the audio output manager and the bus from the audio module.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        AudioModule audioModule = MbpApplication.get(activity).getAudioModule();
        mAudioOutputManager = audioModule.getAudioOutputManager();
        mBus = audioModule.getBus();
    }

    /**
     * Initializes the audio output manager. This will register for bus events.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, so the item appears only when the creator asked for the menu.
        setHasOptionsMenu(getArguments().getBoolean("showOptionsMenu"));

        boolean isInbox = getArguments().getBoolean("isInbox");

        Set<AudioOutput> allowedAudioOutputs;
        // In the inbox all four outputs are allowed, including the internal speaker.
        if (isInbox) {
            allowedAudioOutputs = EnumSet.of(AudioOutput.SPEAKER_INTERNAL, AudioOutput.SPEAKER_EXTERNAL, AudioOutput.BLUETOOTH_HEADSET, AudioOutput.WIRED_HEADSET);
        } else {
            // Outside the inbox only the external speaker and a wired headset are allowed.
            allowedAudioOutputs = EnumSet.of(AudioOutput.SPEAKER_EXTERNAL, AudioOutput.WIRED_HEADSET);
        }

        mAudioOutputManager.initialize(getActivity(), allowedAudioOutputs);
        // Paired with unregister in onPause; Otto's unregister throws for an object that is not
        // registered, so the two calls must stay balanced.
        mBus.register(this);
    }

    /**
     * Unregisters from bus events and releases the audio output manager.
     */
    @Override
    public void onPause() {
        // Unregisters before the release, so output-change events stop arriving while the manager
        // is being released.
        mBus.unregister(this);
        // The activity may be recreated due to a configuration change (e.g. orientation change),
        // in which case the audio output is not released.
        mAudioOutputManager.releaseIfNotChangingConfiguration(getActivity());
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.output_options, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem audioOutputAction = menu.findItem(R.id.rec_menu_speaker);

        // Always show the item in the action bar.
        MenuItemCompat.setShowAsAction(audioOutputAction, MenuItem.SHOW_AS_ACTION_ALWAYS);

        assert (audioOutputAction != null);
        // A single available output hides the item, whatever that output is.
        if (mAudioOutputManager.isSingleAudioOutput()) {
            // Nothing to switch between with a single audio output.
            audioOutputAction.setVisible(false);
        } else {
            AudioOutput currentOutput = mAudioOutputManager.getCurrent();
            // Icon and title show the current output. A wired headset hides the item because a
            // click would not switch anything then.
            switch (currentOutput) {
                case SPEAKER_INTERNAL:
                    audioOutputAction.setIcon(R.drawable.header_speaker_off_action_bar);
                    audioOutputAction.setTitle(R.string.audio_output_internal_choice);
                    audioOutputAction.setVisible(true);
                    break;

                case SPEAKER_EXTERNAL:
                    audioOutputAction.setIcon(R.drawable.header_speaker_action_bar);
                    audioOutputAction.setTitle(R.string.audio_output_external_choice);
                    audioOutputAction.setVisible(true);
                    break;

                case BLUETOOTH_HEADSET:
                    audioOutputAction.setIcon(R.drawable.ic_player_output_bluetooth_grey);
                    audioOutputAction.setTitle(R.string.audio_output_bluetooth_choice);
                    audioOutputAction.setVisible(true);
                    break;

                case WIRED_HEADSET:
                    audioOutputAction.setVisible(false);
                    break;

                default:
                    // Any other output leaves the item's icon, title and visibility as they were.
                    Timber.w(("Unknown audio state " + currentOutput));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.rec_menu_speaker:
                // Passes null because the event argument is ignored, so the menu click and the bus
                // event share one path.
                onUserClickedChangeOutput(null);
                handled = true;
                break;

            default:
                // Delegate unknown items to next handler in the pipeline.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Called by Otto when a UserTriggeredAudioOutputChangeEvent is posted while the fragment is
     * registered, and called directly from the menu item.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onUserClickedChangeOutput(UserTriggeredAudioOutputChangeEvent ignored) {
        AudioOutput currentOutput = mAudioOutputManager.getCurrent();
        // Only switches when a speaker or the Bluetooth headset is the current output, as the menu
        // item offers; a wired headset leaves the selection unchanged.
        switch (currentOutput) {
            case SPEAKER_INTERNAL:
            case SPEAKER_EXTERNAL:
            case BLUETOOTH_HEADSET:
                toggleAudioOutput();
                break;

            default:
                break;
        }
    }

    /**
     * Example: with the internal speaker available, internal and external swap with each other and
     * Bluetooth only logs. Without it, either speaker moves to Bluetooth and Bluetooth moves back
     * to the external speaker.
     */
    private void toggleAudioOutput() {
        AudioOutput currentOutput = mAudioOutputManager.getCurrent();
        if (mAudioOutputManager.isInternalSpeakerAvailable()) {
            switch(currentOutput) {
                case SPEAKER_INTERNAL:
                    userSwitchedOutputTo(AudioOutput.SPEAKER_EXTERNAL);
                    break;
                case SPEAKER_EXTERNAL:
                    userSwitchedOutputTo(AudioOutput.SPEAKER_INTERNAL);
                    break;
                default:
                    Timber.w("Cannot toggle with internal available from current audio output state: " + currentOutput);
            }
        } else {
            switch (currentOutput) {
                case SPEAKER_INTERNAL:
                case SPEAKER_EXTERNAL:
                    userSwitchedOutputTo(AudioOutput.BLUETOOTH_HEADSET);
                    break;

                case BLUETOOTH_HEADSET:
                    userSwitchedOutputTo(AudioOutput.SPEAKER_EXTERNAL);
                    break;

                default:
                    Timber.w("Cannot toggle without internal available from current audio output state: " + currentOutput);

            }
        }
    }

    /**
     * Both toggle branches end here. The requested output is tagged first and then handed to the
     * manager as the user's choice.
     */
    void userSwitchedOutputTo(AudioOutput newOutput) {
        tagAudioOutputChange(newOutput);
        mAudioOutputManager.setUserAudioOutput(newOutput);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onAudioOutputChange(AudioOutput newOutput) {
        Timber.d("Audio output changed to " + newOutput);
        getActivity().supportInvalidateOptionsMenu();
    }

    private void tagAudioOutputChange(AudioOutput newState) {
        // Until setTaggingChapter supplies a chapter, output changes are not tagged.
        if (mTaggingChapter == null) {
            return;
        }
        switch(newState) {
            case SPEAKER_INTERNAL:
                Tag.from(mTaggingChapter, Site.LOUDSPEAKER_INTERNAL).send();
                break;
            case SPEAKER_EXTERNAL:
                Tag.from(mTaggingChapter, Site.LOUDSPEAKER_EXTERNAL).send();
                break;
            case BLUETOOTH_HEADSET:
                Tag.from(mTaggingChapter, Site.LOUDSPEAKER_BLUETOOTH).send();
                break;
            case WIRED_HEADSET:
                Tag.from(mTaggingChapter, Site.LOUDSPEAKER_WIRED).send();
                break;
            default:
                // Ignore.
                break;
        }
    }

    /**
     * Affects only tags sent after this call.
     */
    public void setTaggingChapter(Chapter taggingChapter) {
        mTaggingChapter = taggingChapter;
    }
}
