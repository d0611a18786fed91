/*
 * Binds the fragment's three view fields from an inflated layout and clears them again, so inject
 * must run after the layout exists and reset undoes it.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.meldalio.mds.mbp.R;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/** Injector for de.meldalio.mds.mbp.ui.inbox.MessagesListFragment. */
public class MessagesListFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, MessagesListFragment target, Object source) {
        View view;
        // Each lookup is required, so a missing id fails during inject; the string names the field
        // for that failure, and each cast must match the field's type.
        view = finder.findRequiredView(source, R.id.pull_to_refresh, "field 'mRefreshLayout'");
        target.mRefreshLayout = (PullToRefreshLayout) view;
        view = finder.findRequiredView(source, R.id.empty_message_txt, "field 'mEmptyText'");
        target.mEmptyText = (TextView) view;
        view = finder.findRequiredView(source, R.id.empty_message_image, "field 'mEmptyImage'");
        target.mEmptyImage = (ImageView) view;
    }
    public static void reset(MessagesListFragment target) {
        target.mRefreshLayout = null;
        target.mEmptyText = null;
        target.mEmptyImage = null;
    }
}
