/*
 * Binds the collapsed and the expanded child of an ExpandableVoicemailItemView to its two fields
 * by id; findRequiredView fails if either child is missing. reset sets both fields back to null.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.view.View;

import butterknife.ButterKnife;

import de.meldalio.mds.mbp.R;

public class ExpandableVoicemailItemView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final de.meldalio.mds.mbp.ui.inbox.ExpandableVoicemailItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.voicemailItemCollapsed, "field 'mHolderCol'");
    target.mHolderCol = (de.meldalio.mds.mbp.ui.inbox.VoicemailListItemView) view;
    view = finder.findRequiredView(source, R.id.voicemailItemExpanded, "field 'mHolderExp'");
    target.mHolderExp = (de.meldalio.mds.mbp.ui.inbox.ExpandedVoicemailListItemView) view;
  }

  public static void reset(de.meldalio.mds.mbp.ui.inbox.ExpandableVoicemailItemView target) {
    target.mHolderCol = null;
    target.mHolderExp = null;
  }

}
