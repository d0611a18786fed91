/*
 * Binds the three header views of a ListHeaderNotification. inject looks up each id in the source
 * through the Finder, casts the view and stores it in the target's package-private field.
 * ButterKnife's findRequiredView fails when an id is missing.
 */
package de.meldalio.mds.mbp.widget.notification;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import de.meldalio.mds.mbp.R;
import de.meldalio.pde.codelibrary.ui.components.elementwrappers.PDETextView;

public class ListHeaderNotification$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ListHeaderNotification target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification_message, "field 'mNotificationText'");
    target.mNotificationText = (PDETextView) view;
    view = finder.findRequiredView(source, R.id.notification_icon, "field 'mNotificationIcon'");
    target.mNotificationIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.notification_badge, "field 'mNotificationBadge'");
    target.mNotificationBadge = (ImageView) view;
  }

  /**
   * Clears the same three fields, so the target holds no views until inject runs again.
   */
  public static void reset(ListHeaderNotification target) {
    target.mNotificationText = null;
    target.mNotificationIcon = null;
    target.mNotificationBadge = null;
  }
}
