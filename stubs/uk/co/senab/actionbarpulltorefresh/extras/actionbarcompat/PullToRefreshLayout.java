/*
 * Stand-in for ActionBar-PullToRefresh (not served anywhere reachable): a layout whose pullable
 * children start a refresh when dragged down from their top; a header with the text view
 * "ptr_text" shows while it runs.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends FrameLayout {

    private final FrameLayout mHeaderView;
    private final float mPullDistance;
    private OnRefreshListener mListener;
    private Map<Class<?>, ViewDelegate> mDelegates;
    private List<View> mPullableViews;
    private View mPulledView;
    private float mStartY;
    private boolean mRefreshing;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 64 * context.getResources().getDisplayMetrics().density;
        mHeaderView = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setId(context.getResources().getIdentifier("ptr_text", "id", context.getPackageName()));
        text.setGravity(Gravity.CENTER);
        text.setText("\u2026");
        mHeaderView.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeaderView.setVisibility(GONE);
    }

    public void setUp(OnRefreshListener listener, Map<Class<?>, ViewDelegate> delegates, List<View> pullableViews) {
        mListener = listener;
        mDelegates = delegates;
        mPullableViews = pullableViews;
        if (mHeaderView.getParent() == null) {
            addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setRefreshComplete() {
        mRefreshing = false;
        mHeaderView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pulled(event);
    }

    /** Reached when no child takes the touch: the pull goes on here. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pulled(event);
        return mPulledView != null;
    }

    /** Follows a drag down from a pullable child's top; true once it has started the refresh. */
    private boolean pulled(MotionEvent event) {
        if (mListener == null || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                mPulledView = pullableChildAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulledView != null && event.getY() - mStartY > mPullDistance) {
                    mRefreshing = true;
                    mHeaderView.setVisibility(VISIBLE);
                    mListener.onRefreshStarted(mPulledView);
                    mPulledView = null;
                    return true;
                }
                break;
            default:
                mPulledView = null;
        }
        return false;
    }

    private View pullableChildAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean pullable = mPullableViews == null ? child != mHeaderView : mPullableViews.contains(child);
            if (pullable && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()
                    && isReadyForPull(child, x, y)) {
                return child;
            }
        }
        return null;
    }

    private boolean isReadyForPull(View view, float x, float y) {
        for (Map.Entry<Class<?>, ViewDelegate> delegate : mDelegates.entrySet()) {
            if (delegate.getKey().isInstance(view)) {
                return delegate.getValue().isReadyForPull(view, x, y);
            }
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
        }
        return !view.canScrollVertically(-1);
    }
}
