/*
 * Binds the view fields of VoicemailListItemView. inject looks up each id in source through
 * ButterKnife's Finder, casts the view where the field needs it, and assigns it to the matching
 * field. The unread stripe is looked up as optional and may stay null. The other four are
 * required, and the quoted field name labels the failure message if a lookup fails. reset sets all
 * five fields back to null.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.meldalio.mds.mbp.R;

public class VoicemailListItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final de.meldalio.mds.mbp.ui.inbox.VoicemailListItemView target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.unreadStripe);
    target.mNewStripe = view;
    view = finder.findRequiredView(source, R.id.callerid, "field 'mCallerId'");
    target.mCallerId = (TextView) view;
    view = finder.findRequiredView(source, R.id.date_received, "field 'mDateReceived'");
    target.mDateReceived = (TextView) view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.duration, "field 'mDuration'");
    target.mDuration = (TextView) view;
  }

  public static void reset(de.meldalio.mds.mbp.ui.inbox.VoicemailListItemView target) {
    // Nulls every bound field, so the target no longer keeps references to its child views after
    // unbinding.
    target.mNewStripe = null;
    target.mCallerId = null;
    target.mDateReceived = null;
    target.mImage = null;
    target.mDuration = null;
  }
}
