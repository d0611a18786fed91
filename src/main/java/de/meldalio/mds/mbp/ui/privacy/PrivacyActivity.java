/*
 * Shows one switch for tagging consent, set from Tagging.canStore on creation; each click flips
 * the switch and, by its new state, accepts or declines tagging, sending a tag event for opening
 * the screen and for each change.
 */
package de.meldalio.mds.mbp.ui.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.tagging.Tagging;
import de.meldalio.mds.mbp.ui.activity.BaseActionBarActivity;
import de.meldalio.tpd.vvm.commons.pde.widget.CheckablePdeButton;

import timber.log.Timber;

public final class PrivacyActivity extends BaseActionBarActivity {

  @InjectView(R.id.taggingSwitch) CheckablePdeButton taggingSwitch;

  private Tagging tagging;

  public static void startActivity(Context ctx) {
    ctx.startActivity(new Intent(ctx, PrivacyActivity.class));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_privacy);
    ButterKnife.inject(this);

    // Runs on every creation, so a recreation such as a rotation sends another open event.
    Tag.from(Chapter.SETTINGS_PRIVACY, Site.OPEN).send();

    tagging = MbpApplication.get(this).getTagging();
    taggingSwitch.setChecked(tagging.canStore());
  }

  @OnClick(R.id.taggingSwitch) public void onCheckedChanged() {
    // The switch is flipped here before it is read, so isChecked below gives the user's new
    // choice.
    taggingSwitch.toggle();

    boolean isChecked = taggingSwitch.isChecked();
    Timber.d("Turning the tagging feature " + (isChecked ? "ON" : "OFF"));

    if (isChecked) {
      tagging.accept();
      Tag.from(Chapter.SETTINGS_PRIVACY, Site.TAGGING_ON).send();
    } else {
      Tag.from(Chapter.SETTINGS_PRIVACY, Site.TAGGING_OFF).send();
      tagging.decline();
    }
  }
}
