/*
 * Looks up the drawer's views in a source for a NavigationDrawerFragment, stores them in its
 * fields and routes clicks on the five section views to its onSectionSelected; reset drops the
 * stored references again.
 */
package de.meldalio.mds.mbp.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import de.meldalio.mds.mbp.R;

public class NavigationDrawerFragment$$ViewInjector {
  /**
   * Each findRequiredView call fails when the id is absent, and the quoted text names the field or
   * method being bound; the same five views are looked up several times, once for the click
   * binding and once for each list.
   */
  public static void inject(ButterKnife.Finder finder, final NavigationDrawerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_inbox_counter, "field 'mInboxItemCounterView'");
    target.mInboxItemCounterView = (TextView) view;
    view = finder.findRequiredView(source, R.id.drawer_inbox, "method 'onSectionSelected'");
    // ButterKnife's DebouncingOnClickListener passes a click on to doClick only when it does not
    // follow another click too closely, so one tap cannot switch sections twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSectionSelected(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_archive, "method 'onSectionSelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSectionSelected(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_greetings, "method 'onSectionSelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSectionSelected(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_about, "method 'onSectionSelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSectionSelected(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.drawer_settings, "method 'onSectionSelected'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSectionSelected(p0);
      }
    });
    // Both lists hold the same five views in the same order: inbox, archive, greetings, settings,
    // about; onViewCreated scales icons through one list, while selectItem and onSectionSelected
    // use the other.
    target.mIconViews = ButterKnife.Finder.listOf(
        finder.<View>findRequiredView(source, R.id.drawer_inbox, "mIconViews"),
        finder.<View>findRequiredView(source, R.id.drawer_archive, "mIconViews"),
        finder.<View>findRequiredView(source, R.id.drawer_greetings, "mIconViews"),
        finder.<View>findRequiredView(source, R.id.drawer_settings, "mIconViews"),
        finder.<View>findRequiredView(source, R.id.drawer_about, "mIconViews"));
    target.mSectionViews = ButterKnife.Finder.listOf(
        finder.<View>findRequiredView(source, R.id.drawer_inbox, "mSectionViews"),
        finder.<View>findRequiredView(source, R.id.drawer_archive, "mSectionViews"),
        finder.<View>findRequiredView(source, R.id.drawer_greetings, "mSectionViews"),
        finder.<View>findRequiredView(source, R.id.drawer_settings, "mSectionViews"),
        finder.<View>findRequiredView(source, R.id.drawer_about, "mSectionViews"));
  }

  /**
   * Only the field references are cleared; the click listeners set in inject stay attached to the
   * views.
   */
  public static void reset(NavigationDrawerFragment target) {
    target.mInboxItemCounterView = null;
    target.mIconViews = null;
    target.mSectionViews = null;
  }
}
