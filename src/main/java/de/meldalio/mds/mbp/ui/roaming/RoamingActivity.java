/*
 * Shows a switch for the ROAMING_SMS preference, read from PreferenceHelper on creation. Turning
 * it off stores false at once, while turning it on first asks for confirmation in a yes/no dialog
 * whose handler stores the answer and sets the switch to match.
 */
package de.meldalio.mds.mbp.ui.roaming;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.preference.UserPreference;
import de.meldalio.mds.mbp.ui.activity.BaseActionBarActivity;
import de.meldalio.tpd.vvm.commons.pde.widget.CheckablePdeButton;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

public final class RoamingActivity extends BaseActionBarActivity {

  @InjectView(R.id.roamingSwitch) CheckablePdeButton roamingSwitch;

  private PreferenceHelper preferenceHelper;

  public static void startActivity(Context ctx) {
    ctx.startActivity(new Intent(ctx, RoamingActivity.class));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_roaming);
    ButterKnife.inject(this);

    preferenceHelper = MbpApplication.get(this).getPreferenceHelper();
    roamingSwitch.setChecked(preferenceHelper.getBoolean(UserPreference.ROAMING_SMS));
  }

  @OnClick(R.id.roamingSwitch) public void onCheckedChanged() {
    roamingSwitch.toggle();

    // Turning on is not stored here; the dialog decides, and until it answers the switch shows on
    // while the stored value is unchanged.
    if (roamingSwitch.isChecked()) {
      showConfirmDialog();
    } else {
      preferenceHelper.putBoolean(UserPreference.ROAMING_SMS, false);
    }
  }

  private void showConfirmDialog() {
    DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
    spec.title = getString(R.string.s_roaming_title);
    spec.message = getString(R.string.s_roaming_dialog);
    spec.positiveButtonLabel = getString(R.string.dlg_btn_yes);
    spec.negativeButtonLabel = getString(R.string.dlg_btn_no);

    // The handler's constructor registers itself as the spec's click and cancel listeners, so it
    // must be created before the dialog is built from the spec; it needs no variable because the
    // spec holds it.
    new SmsInRoamingDialogResponseHandler(spec) {
      @Override protected void settingAccepted() {
        roamingSwitch.setChecked(true);
        preferenceHelper.putBoolean(UserPreference.ROAMING_SMS, true);
      }

      @Override protected void settingRejected() {
        // Rejection undoes the toggle done in onCheckedChanged.
        roamingSwitch.setChecked(false);
        preferenceHelper.putBoolean(UserPreference.ROAMING_SMS, false);
      }
    };

    DialogFactory.createCustomDialog(this, spec).show();
  }
}
