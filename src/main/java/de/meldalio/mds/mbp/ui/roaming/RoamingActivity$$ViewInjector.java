/*
 * Binds the roamingSwitch view of a RoamingActivity and sends its clicks, through a debouncing
 * click listener, to onCheckedChanged; reset sets the field back to null.
 */
package de.meldalio.mds.mbp.ui.roaming;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.meldalio.mds.mbp.R;
import de.meldalio.tpd.vvm.commons.pde.widget.CheckablePdeButton;

public class RoamingActivity$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final RoamingActivity target, Object source) {
    View view;
    // The description names the field and method that need this view, for the error raised when
    // the id is absent.
    view = finder.findRequiredView(source, R.id.roamingSwitch, "field 'roamingSwitch' and method 'onCheckedChanged'");
    target.roamingSwitch = (CheckablePdeButton) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onCheckedChanged();
        }
      });
  }

  public static void reset(RoamingActivity target) {
    target.roamingSwitch = null;
  }
}
