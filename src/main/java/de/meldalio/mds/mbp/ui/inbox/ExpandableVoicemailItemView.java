/*
 * List item frame holding a collapsed and an expanded child. It switches between them either at
 * once or by animating its own height. For an animation, the expanded child is shown and the
 * target child is measured at the frame's width. The frame's height then animates from its current
 * measured height to that target. When the animation ends, the non-animated path sets the final
 * visibility and releases the fixed height. Any running animation is cancelled first, so the
 * latest call decides the state.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.content.Voicemail;

import hugo.weaving.DebugLog;

public final class ExpandableVoicemailItemView extends FrameLayout implements ExpandCollapseSelectVoicemailController.Expandable {

    @InjectView(R.id.voicemailItemCollapsed)
    VoicemailListItemView mHolderCol;

    @InjectView(R.id.voicemailItemExpanded)
    ExpandedVoicemailListItemView mHolderExp;

    private AnimatorSet mAnimatorSet;

    public ExpandableVoicemailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills both holder fields from the inflated children; they stay null until this runs.
        ButterKnife.inject(this);
    }

    void setExpanded(boolean expanded, boolean animate) {
        setExpanded(expanded, animate, null);
    }

    @Override
    @DebugLog
    public void setExpanded(final boolean expanded, boolean animate, Animator.AnimatorListener scrollPosition) {
        Log.v("ExpandableVoicemailItemView", this + ".setExpanded()");
        if (mAnimatorSet != null) {
            // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
            // would otherwise apply the old target state.
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        if (!animate) {
            // Without animation, simply show or hide the holders.
            if (expanded) {
                mHolderCol.setVisibility(View.GONE);
                mHolderExp.setVisibility(View.VISIBLE);
            } else {
                mHolderCol.setVisibility(View.VISIBLE);
                mHolderExp.setVisibility(View.GONE);
            }

            // For measurement removal of height...
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            requestLayout();
        } else {
            int fullHeight;
            mHolderCol.setVisibility(View.GONE);
            // The expanded child stays visible in both directions while the frame's height changes
            // around it.
            mHolderExp.setVisibility(View.VISIBLE);

            // Expand or collapse animation: show other view than initially.
            // We are only interested in the full sized view. So show the view we would like to be shown after collapsing/expanding...
            // (Ugly hack)
            int parentWidth = getMeasuredWidth();
            if (expanded) {
                fullHeight = ExpandAnimator.measureFullHeight(mHolderExp, parentWidth);
            } else {
                fullHeight = ExpandAnimator.measureFullHeight(mHolderCol, parentWidth);
            }

            // Animate height...
            mAnimatorSet = new AnimatorSet();
            // Taken before any height is set by the animator, so it is the height currently laid
            // out.
            int originalHeight = getMeasuredHeight();

            ValueAnimator heightAnimator = ExpandAnimator.heightAnimator(this, originalHeight, fullHeight);
            heightAnimator.setInterpolator(new DecelerateInterpolator());

            mAnimatorSet.playTogether(heightAnimator);

            if(scrollPosition != null) {
                mAnimatorSet.addListener(scrollPosition);
            }

            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.v("ExpandableVoicemailItemView", this + ".onAnimationEnd()");
                    // The non-animated path sets final visibility and returns the height to
                    // WRAP_CONTENT.
                    setExpanded(expanded, false);

                    if (expanded) {
                        mHolderExp.onUserExpanded();
                    }
                }
            });

            float velocityDpPerSecond = 350.0f;
            float density = getResources().getDimension(R.dimen.BU_11);
            int distanceDp = Math.abs(fullHeight - originalHeight);
            // Example: a height change of 200 with a BU_11 dimension of 40 gives 200 * 350 / 40 =
            // 1750 ms. Equal heights give a duration of 0.
            long duration = (long) ((distanceDp * velocityDpPerSecond) / density);
            Log.v("ExpandableVoicemailItemView", "duration: " + duration);
            mAnimatorSet.setDuration(duration);
            mAnimatorSet.start();
        }
    }

    public void updateView(Voicemail v) {
        // Both children receive the same voicemail, so either state shows current data.
        mHolderCol.updateView(v);
        mHolderExp.updateView(v);
    }

    public void setPlayerController(MessagesPlayerController playerController) {
        // Only the expanded child receives the player controller.
        mHolderExp.setPlayerController(playerController);
    }
}
