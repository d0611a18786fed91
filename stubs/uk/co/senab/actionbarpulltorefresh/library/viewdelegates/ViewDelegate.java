/*
 * Stand-in for ActionBar-PullToRefresh (not served anywhere reachable): tells whether a view is
 * scrolled to its top, so that a pull may start.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {
    boolean isReadyForPull(View view, float x, float y);
}
