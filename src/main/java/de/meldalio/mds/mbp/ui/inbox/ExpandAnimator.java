package de.meldalio.mds.mbp.ui.inbox;

import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

public class ExpandAnimator {

    /**
     * Animates the height of a view. This can be used to animate expand / collapse behavior.
     *
     * @param view view to animate. Its height is set automatically while animating.
     * @param heightOld old height
     * @param heightNew new height
     * @return animator - not started yet. Add listeners and parameters, then start it up.
     */
    static ValueAnimator heightAnimator(View view, int heightOld, int heightNew) {
        // Runs from the old to the new height in pixels; the caller sets duration and interpolator
        // and starts it.
        ValueAnimator animator = ValueAnimator.ofInt(heightOld, heightNew);
        animator.addUpdateListener(heightAnimator(view));
        return animator;
    }

    /**
     * Creates a listener that applies the animated value as the height of a view.<br />
     * NOTE: The users of this method will need to add animation parameters and start the animation.<br />
     * See also {@link ExpandAnimator#heightAnimator(View, int, int)} which returns a ready to use animator.
     * @param view view whose height is updated
     * @return update listener setting the view's height
     */
    static ValueAnimator.AnimatorUpdateListener heightAnimator(final View view) {
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                // Writes a fixed height into the view's layout params, which must be non-null; the
                // view stays at the last value until the height is reset.
                view.getLayoutParams().height = animatedValue;
                view.requestLayout();
            }
        };
    }

    static int measureFullHeight(View view, int parentWidth) {
        // Exact width with unspecified height yields the natural height at that width, e.g. a row
        // wrapping to three lines at 720 px reports the height of all three lines.
        view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
