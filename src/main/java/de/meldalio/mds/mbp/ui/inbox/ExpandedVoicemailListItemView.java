/*
 * Shows an expanded voicemail row with playback controls, call-back, output selection and
 * transcription, and forwards user actions as bus events or calls on the player controller. After
 * inflation it builds two UI listeners: a seekbar and play-button controller, and an audio-output
 * icon controller. An AndGate over "attached to window" and "visible" then decides when both are
 * registered with the player controller. updateView fills the row from a Voicemail, and
 * onUserExpanded reacts to the row being opened. setPlayerController must supply the controller
 * before the gate can open.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.content.Context;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.meldalio.mds.mbp.R;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.mds.mbp.controller.VoicemailController;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.util.Views;
import de.meldalio.pde.codelibrary.ui.helpers.PDEFontHelpers;
import de.meldalio.tpd.vvm.audio.delegator.PlayerUiControllable;
import de.meldalio.tpd.vvm.audio.delegator.PlayerUiControllableEventDelegator;
import de.meldalio.tpd.vvm.audio.output.AudioOutputManager;
import de.meldalio.tpd.vvm.audio.output.AudioOutputManager.AudioOutput;
import de.meldalio.tpd.vvm.commons.gates.AndGate;
import de.meldalio.tpd.vvm.commons.gates.ChangeObserver;
import de.meldalio.tpd.vvm.commons.gates.SettableInput;

public final class ExpandedVoicemailListItemView extends VoicemailListItemView {

   @InjectView(R.id.playerSeekbar) SeekBar mSeekbar;
   @InjectView(R.id.playIcon) TextView mPlayIcon;
   @InjectView(R.id.pauseIcon) TextView mPauseIcon;
   @InjectView(R.id.playButton) View mPlayButton;
   @InjectView(R.id.callIcon) TextView mCallIcon;
   @InjectView(R.id.callButton) View mCallButton;
   @InjectView(R.id.outputIconOn) TextView mOutputOnIcon;
   @InjectView(R.id.outputIconOff) TextView mOutputOffIcon;
   @InjectView(R.id.outputIconBluetooth) View mOutputBluetoothIcon;
   @InjectView(R.id.outputIconHeadphones) View mOutputHeadphonesIcon;
   @InjectView(R.id.outputButton) View mOutputButton;
   @InjectView(R.id.transcriptionArea) View mTranscriptionArea;
   @InjectView(R.id.transcriptionText) TextView mTranscriptionText;
   @InjectView(R.id.transcriptionFailedLabel) TextView mTranscriptionFailedLabel;
   @InjectView(R.id.transcriptionTryButton) View mTranscriptionTryButton;

   private PlayerUiControllableEventDelegator mPlayerUiControllableEventDelegator;
   private AudioOutputViewController mAudioOutputViewController;

   private Voicemail mVoicemail;
   private VoicemailController mVoicemailController;
   private AudioOutputManager mAudioOutputManager;

   private MessagesPlayerController mPlayerController;
   /**
    * These are the inputs of the AndGate built in onFinishInflate. Its observer registers the
    * player UIs when the output turns true and unregisters them when it turns false.
    */
   private SettableInput mAttachedToWindow;
   private SettableInput mVisible;

   /**
    * Cached by updateView so onUserExpanded can tag advert messages without rereading the
    * voicemail.
    */
   private boolean mIsVttAdvertMessage;


   public boolean isVttAdvertMessage() {
      return mIsVttAdvertMessage;
   }


   public ExpandedVoicemailListItemView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }


   @Override protected void onFinishInflate() {
      super.onFinishInflate();

      Typeface iconFontTypeface = PDEFontHelpers.getTeleGroteskIconFont(getContext()).getTypeface();
      mPlayIcon.setTypeface(iconFontTypeface);
      mPauseIcon.setTypeface(iconFontTypeface);
      mCallIcon.setTypeface(iconFontTypeface);
      mOutputOffIcon.setTypeface(iconFontTypeface);
      mOutputOnIcon.setTypeface(iconFontTypeface);

      // SimplePlayerViewController's constructor touches mSeekbar, so it is created only here,
      // after super.onFinishInflate and the icon setup above.
      mPlayerUiControllableEventDelegator = new PlayerUiControllableEventDelegator(new SimplePlayerViewController());
      mAudioOutputViewController = new AudioOutputViewController();
      mVoicemailController = VoicemailController.getInstance();
      mAudioOutputManager = MbpApplication.get(getContext()).getAudioModule().getAudioOutputManager();

      mAttachedToWindow = new SettableInput();
      mVisible = new SettableInput();

      // mPlayerController is dereferenced on every change, so setPlayerController must have run
      // before the row is first both attached and visible. Unregistering runs in the reverse order
      // of registering.
      new AndGate(mAttachedToWindow, mVisible).addObserver(new ChangeObserver() {
         @Override public void onOutputChanged(boolean output) {
            if (output) {
               mPlayerController.registerUi(mPlayerUiControllableEventDelegator);
               mPlayerController.registerUi(mAudioOutputViewController);
            } else {
               mPlayerController.unregisterUi(mAudioOutputViewController);
               mPlayerController.unregisterUi(mPlayerUiControllableEventDelegator);
            }
         }
      });
   }


   @Override public void updateView(Voicemail voicemail) {
      super.updateView(voicemail);
      mVoicemail = voicemail;
      boolean callBackAvailable = mVoicemail.canCallBack();
      Views.conditionalEnabled(callBackAvailable, mCallButton);

      // Advert messages get a different auto-link mask. Ordinary transcriptions use Linkify.ALL,
      // which links web, email, phone and map text.
      if (voicemail.isVttAdvertisementMessage()) {
         mTranscriptionText.setAutoLinkMask(-16);
      } else {
         mTranscriptionText.setAutoLinkMask(Linkify.ALL);
      }

      // Show "transcription failed" label when service was proceeded but no text was created
      Views.conditionalGone(voicemail.isTranscriptionHasBeenExecuted() && !voicemail.isTranscribedSuccessfully(),
            mTranscriptionFailedLabel);

      mIsVttAdvertMessage = mVoicemail.isVttAdvertisementMessage();
      // The transcription area appears only for a successful transcription. The retry button
      // inside it is toggled by the advert flag.
      if (voicemail.isTranscribedSuccessfully()) {
         mTranscriptionText.setText(voicemail.getTranscriptionText());
         Views.visible(mTranscriptionArea);
         Views.conditionalGone(mIsVttAdvertMessage, mTranscriptionTryButton);
      } else {
         Views.gone(mTranscriptionArea);
      }
   }


   @OnClick(R.id.playButton) void onPlayerButtonClicked() {
      mPlayerController.onPlayPauseClicked();

      if (mPlayerController.isPlaying()) {
         Tag.from(Chapter.INBOX_PLAYBACK, Site.PAUSE).send();
      } else {
         Tag.from(Chapter.INBOX_PLAYBACK, Site.PLAY).send();
      }
   }


   @OnClick(R.id.callButton) void onCallBackClicked() {
      // Posts a CALL action for the current voicemail on the app bus, for whichever subscriber
      // handles MessageActionEvent.
      AppBus.getInstance().post(MessageActionEvent.callOn(mVoicemail));
   }


   @OnClick(R.id.outputButton) void onOutputButtonClicked() {
      AppBus.getInstance().post(new UserTriggeredAudioOutputChangeEvent());
   }


   @OnClick(R.id.moreButton) void onMoreButtonClicked() {
      AppBus.getInstance().post(new SingleMessageMoreButtonClickedEvent(mVoicemail));
   }


   /**
    * Package-private hook for the user opening the row. Only successfully transcribed messages are
    * marked read here, with a duration argument of 0. A new one also requests an InboxPending
    * sync. Advert messages are tagged whether or not they were transcribed.
    */
   void onUserExpanded() {
      if (mVoicemail.isTranscribedSuccessfully()) {
         mVoicemailController.updateMessageReadAndDuration(mVoicemail, 0L);
         if (mVoicemail.isNew()) {
            SyncStateManager.synchronizationRequired(getContext(), SyncType.InboxPending);
         }
      }

      if (isVttAdvertMessage()) {
         Tag.from(Chapter.INBOX_LIST, Site.VOICE_TO_TEXT_MESSAGE_ADD).send();
      }
   }


   public void setPlayerController(MessagesPlayerController controller) {
      mPlayerController = controller;
   }


   @Override protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Set after super, so the view is already attached when the gate can register the UIs.
      mAttachedToWindow.setActive(true);
   }


   @Override protected void onDetachedFromWindow() {
      // Cleared before super, so the UIs unregister while the view is still attached.
      mAttachedToWindow.setActive(false);
      super.onDetachedFromWindow();
   }


   @Override public void setVisibility(int visibility) {
      super.setVisibility(visibility);
      // Only VISIBLE counts as active; INVISIBLE and GONE both close the gate.
      mVisible.setActive(visibility == View.VISIBLE);
   }


   @Override boolean isDark() {
      return true;
   }


   /**
    * Receives player state through the event delegator and mirrors it on the seekbar and
    * play/pause button. Seekbar touches and drags are passed straight back to mPlayerController.
    */
   public final class SimplePlayerViewController implements PlayerUiControllable {

      public SimplePlayerViewController() {
         mSeekbar.setThumbOffset(0);
         mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               mPlayerController.onProgressChanged(seekBar, progress, fromUser);
            }


            @Override public void onStartTrackingTouch(SeekBar seekBar) {
               mPlayerController.onStartTrackingTouch(seekBar);
            }


            @Override public void onStopTrackingTouch(SeekBar seekBar) {
               mPlayerController.onStopTrackingTouch(seekBar);
            }
         });
      }


      /**
       * Max and progress are both in milliseconds. A 30000 ms message at 15000 ms puts the thumb
       * halfway.
       */
      @Override public void setPlaybackDuration(int totalTimeInMs) {
         mSeekbar.setMax(totalTimeInMs);
      }


      @Override public void updatePlaybackProgress(int currentTimeInMs) {
         mSeekbar.setProgress(currentTimeInMs);
      }


      @Override public void setPlayEnabled(boolean enabled) {
         mPlayButton.setEnabled(enabled);
      }


      /**
       * Exactly one of the two icons is visible: pause while playing, play otherwise.
       */
      @Override public void setPlaying(boolean playing) {
         if (playing) {
            Views.gone(mPlayIcon);
            Views.visible(mPauseIcon);
         } else {
            Views.visible(mPlayIcon);
            Views.gone(mPauseIcon);
         }
      }
   }


   class AudioOutputViewController {
      @Subscribe public void onAudioOutputUpdated(AudioOutput audioOutput) {
         updateOutputIcon(mOutputOffIcon, AudioOutput.SPEAKER_INTERNAL, audioOutput);
         updateOutputIcon(mOutputOnIcon, AudioOutput.SPEAKER_EXTERNAL, audioOutput);
         updateOutputIcon(mOutputBluetoothIcon, AudioOutput.BLUETOOTH_HEADSET, audioOutput);
         updateOutputIcon(mOutputHeadphonesIcon, AudioOutput.WIRED_HEADSET, audioOutput);

         // The output button is disabled for either headset, and when the device has a single
         // output. For example, SPEAKER_INTERNAL with several outputs enables it, while
         // WIRED_HEADSET disables it regardless.
         boolean enabled = audioOutput != AudioOutput.WIRED_HEADSET &&
               audioOutput != AudioOutput.BLUETOOTH_HEADSET &&
               !mAudioOutputManager.isSingleAudioOutput();

         mOutputButton.setEnabled(enabled);
      }


      /**
       * Each icon's visibility switches on whether its own output equals the selected one, so at
       * most one of the four matches.
       */
      private final void updateOutputIcon(View view, AudioOutput viewOutput, AudioOutput selectedOutput) {
         Views.conditionalGone(selectedOutput == viewOutput, view);
      }
   }
}
