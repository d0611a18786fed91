/*
 * Turns the answer of a dialog built from a DialogSpec into one of two callbacks: the positive
 * button calls settingAccepted, while any other button and a cancel call settingRejected.
 */
package de.meldalio.mds.mbp.ui.roaming;

import android.content.DialogInterface;

import de.meldalio.as.uistyle.DialogFactory;

abstract class SmsInRoamingDialogResponseHandler implements DialogInterface.OnCancelListener,
    DialogInterface.OnClickListener {

  public SmsInRoamingDialogResponseHandler(DialogFactory.DialogSpec spec) {
    spec.positiveClickListener = this;
    spec.negativeClickListener = this;
    spec.cancelListener = this;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        settingAccepted();
        break;

      default:
        settingRejected();
        break;
    }
  }

  /**
   * A cancel, such as by the back key, counts as rejection too.
   */
  @Override public void onCancel(DialogInterface dialog) {
    settingRejected();
  }

  protected abstract void settingAccepted();

  protected abstract void settingRejected();

}
