/*
 * Binds RecordGreetingActivity's mic view and its four buttons from a layout source, and sends
 * clicks on all four buttons to the activity's single onClick, which tells them apart by view id.
 * inject must run after the layout is set, because each lookup is required and fails when the id
 * is absent. reset clears the same five fields again.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.meldalio.mds.mbp.R;
import de.meldalio.pde.codelibrary.ui.components.buttons.PDEButton;
import de.meldalio.tpd.vvm.audio.widget.MicView;

// Generated code from Butter Knife. Do not modify!
public class RecordGreetingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RecordGreetingActivity target, Object source) {
    View view;
    // The description string only appears in the failure message when the required view cannot be
    // found.
    view = finder.findRequiredView(source, R.id.mg_mic, "field 'mMicView'");
    target.mMicView = (MicView) view;
    view = finder.findRequiredView(source, R.id.button_activate, "field 'mActivateButton' and method 'onClick'");
    target.mActivateButton = (PDEButton) view;
    // DebouncingOnClickListener drops further clicks until the first one has been dispatched, so a
    // fast double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button_rerecord, "field 'mRerecordButton' and method 'onClick'");
    target.mRerecordButton = (PDEButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.button_delete, "field 'mDeleteButton' and method 'onClick'");
    target.mDeleteButton = (PDEButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The play button id fills mMiddleButton, the button the activity hands to
    // RecorderButtonAdapter.
    view = finder.findRequiredView(source, R.id.button_play, "field 'mMiddleButton' and method 'onClick'");
    target.mMiddleButton = (PDEButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls exactly the fields inject assigned, so the activity keeps no view references afterwards.
   */
  public static void reset(RecordGreetingActivity target) {
    target.mMicView = null;
    target.mActivateButton = null;
    target.mRerecordButton = null;
    target.mDeleteButton = null;
    target.mMiddleButton = null;
  }
}
