/*
 * Stand-in for ActionBar-PullToRefresh (not served anywhere reachable): the builder that sets up a
 * PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {
        private OnRefreshListener mListener;
        private final Map<Class<?>, ViewDelegate> mDelegates = new HashMap<Class<?>, ViewDelegate>();
        /** null: all children of the layout may be pulled. */
        private List<View> mPullableViews;

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
            mDelegates.put(viewClass, delegate);
            return this;
        }

        public SetupWizard allChildrenArePullable() {
            mPullableViews = null;
            return this;
        }

        public SetupWizard theseChildrenArePullable(View... views) {
            mPullableViews = Arrays.asList(views);
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setUp(mListener, mDelegates, mPullableViews);
        }
    }
}
