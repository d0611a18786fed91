/*
 * Animates a view's layout height between zero and a fixed full height. On each animation frame it
 * writes the interpolated height into the view's layout params and asks for a relayout.
 */
package de.meldalio.mds.mbp.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that expands or collapses the height of a view.
 */
public class ExpandAnimation extends Animation {

    
    private View view;
    
    boolean expanded;
    
    private int fullHeight;

    public ExpandAnimation(View view, boolean expanded, int fullHeight) {
        this.view = view;
        this.expanded = expanded;
        this.fullHeight = fullHeight;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int height = 0;
        if(expanded) {
            // With fullHeight 200 and interpolatedTime 0.25 this gives 50, and the collapse branch
            // gives 150; the int cast truncates any fraction.
            height =(int) (fullHeight * interpolatedTime);
        } else {
            // collapse animation
            height =(int) (fullHeight * (1 - interpolatedTime));
        }
        
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
