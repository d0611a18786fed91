/*
 * Extends the shared player controller so it also remembers which voicemail is loaded.
 * setVoicemail records the voicemail and loads its URI, and setEmpty clears the record before the
 * base reset. setSelectedOrContinue uses that record so a voicemail that is already playing is not
 * restarted.
 */
package de.meldalio.mds.mbp.ui.inbox;

import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.tpd.vvm.audio.AudioModule;
import de.meldalio.tpd.vvm.audio.PlayerController;

public class MessagesPlayerController extends PlayerController {
    private Voicemail mSelectedVoicemail;

    public MessagesPlayerController(AudioModule audioModule) {
        super(audioModule);
    }

    @Override
    public void setEmpty() {
        // Cleared first so that getVoicemail and isSelected report no selection once the player
        // has been emptied.
        mSelectedVoicemail = null;
        super.setEmpty();
    }

    void setSelectedOrContinue(Voicemail newVoicemail) {
        if (newVoicemail != null) {
            // The source is kept only when this same voicemail (matched by id) is playing. A
            // different voicemail, or the same one while not playing, reloads its URI.
            boolean changeAudioSource = !isPlaying() || !isSelected(newVoicemail);
            if (changeAudioSource) {
                setVoicemail(newVoicemail);
            }
        } else {
            setEmpty();
        }
    }

    public void setVoicemail(Voicemail voicemail) {
        mSelectedVoicemail = voicemail;
        setAudioSource(voicemail.getUri());
    }

    public Voicemail getVoicemail() {
        return mSelectedVoicemail;
    }

    boolean isSelected(Voicemail voicemail) {
        return mSelectedVoicemail != null
            && mSelectedVoicemail.getId() == voicemail.getId();
    }
}
