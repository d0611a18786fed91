/*
 * Binds the expanded voicemail row's views into the target's fields and wires its four click
 * handlers, using ButterKnife's Finder to look each id up in source. inject runs the parent row's
 * injector first so inherited fields are set before these. reset undoes inject on the same target,
 * clearing the parent's fields first and then this class's own.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.view.View;

import butterknife.ButterKnife;

import de.meldalio.mds.mbp.R;

public class ExpandedVoicemailListItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final de.meldalio.mds.mbp.ui.inbox.ExpandedVoicemailListItemView target, Object source) {
    // The base injector goes first; if it throws on a missing view, none of the fields below are
    // assigned.
    de.meldalio.mds.mbp.ui.inbox.VoicemailListItemView$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field or method in that error. A layout missing any of these ids therefore fails here
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.playerSeekbar, "field 'mSeekbar'");
    target.mSeekbar = (android.widget.SeekBar) view;
    view = finder.findRequiredView(source, R.id.playIcon, "field 'mPlayIcon'");
    target.mPlayIcon = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.pauseIcon, "field 'mPauseIcon'");
    target.mPauseIcon = (android.widget.TextView) view;
    // One view serves as both the field and the click target. The listener captures target, so
    // clicks call back into whichever row was injected.
    view = finder.findRequiredView(source, R.id.playButton, "field 'mPlayButton' and method 'onPlayerButtonClicked'");
    target.mPlayButton = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap reaches onPlayerButtonClicked once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPlayerButtonClicked();
        }
      });
    target.mCallIcon = (android.widget.TextView) finder.findRequiredView(source, R.id.callIcon, "field 'mCallIcon'");
    view = finder.findRequiredView(source, R.id.callButton, "field 'mCallButton' and method 'onCallBackClicked'");
    target.mCallButton = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCallBackClicked();
        }
      });
    target.mOutputOnIcon = (android.widget.TextView) finder.findRequiredView(source, R.id.outputIconOn, "field 'mOutputOnIcon'");
    view = finder.findRequiredView(source, R.id.outputIconOff, "field 'mOutputOffIcon'");
    target.mOutputOffIcon = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.outputIconBluetooth, "field 'mOutputBluetoothIcon'");
    target.mOutputBluetoothIcon = view;
    view = finder.findRequiredView(source, R.id.outputIconHeadphones, "field 'mOutputHeadphonesIcon'");
    target.mOutputHeadphonesIcon = view;
    view = finder.findRequiredView(source, R.id.outputButton, "field 'mOutputButton' and method 'onOutputButtonClicked'");
    target.mOutputButton = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onOutputButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.transcriptionArea, "field 'mTranscriptionArea'");
    target.mTranscriptionArea = view;
    target.mTranscriptionText = (android.widget.TextView) finder.findRequiredView(source, R.id.transcriptionText, "field 'mTranscriptionText'");
    view = finder.findRequiredView(source, R.id.transcriptionFailedLabel, "field 'mTranscriptionFailedLabel'");
    target.mTranscriptionFailedLabel = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.transcriptionTryButton, "field 'mTranscriptionTryButton'");
    target.mTranscriptionTryButton = view;
    // moreButton is looked up only to attach its listener and has no field, which is why reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.moreButton, "method 'onMoreButtonClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMoreButtonClicked();
        }
      });
  }

  /**
   * Only nulls fields; the click listeners set in inject stay on the views and still hold target.
   */
  public static void reset(de.meldalio.mds.mbp.ui.inbox.ExpandedVoicemailListItemView target) {
    de.meldalio.mds.mbp.ui.inbox.VoicemailListItemView$$ViewInjector.reset(target);
    target.mSeekbar = null;
    target.mPlayIcon = null;
    target.mPauseIcon = null;
    target.mPlayButton = null;
    target.mCallIcon = null;
    target.mCallButton = null;
    target.mOutputOnIcon = null;
    target.mOutputOffIcon = null;
    target.mOutputBluetoothIcon = null;
    target.mOutputHeadphonesIcon = null;
    target.mOutputButton = null;
    target.mTranscriptionArea = null;
    target.mTranscriptionText = null;
    target.mTranscriptionFailedLabel = null;
    target.mTranscriptionTryButton = null;
  }
}
