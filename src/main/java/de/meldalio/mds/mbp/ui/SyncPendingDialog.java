/*
 * Shows a full-screen, translucent dialog that cannot be cancelled, with a message next to a
 * progress image that rotates while pending and becomes a fail or success image. Setters called
 * before the dialog is created keep their values in fields, and onCreate applies them once the
 * layout is inflated; after that the setters write to the views directly.
 */
package de.meldalio.mds.mbp.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import de.meldalio.mds.mbp.R;

public class SyncPendingDialog extends Dialog {

    private ImageView mProgress;
    private TextView mMessageView;
    private Drawable mProgressDrawable;
    private Drawable mIndeterminateDrawable;
    private CharSequence mMessage;

    public SyncPendingDialog(Context context) {
        // Uses a translucent theme without a title bar.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    public static SyncPendingDialog create(Context context, CharSequence message) {
        SyncPendingDialog pd = new SyncPendingDialog(context);
        pd.setMessage(message);
        return pd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        View v = View.inflate(getContext(), R.layout.sync_pending_dialog, null);
        mProgress = (ImageView)v.findViewById(R.id.progress);
        mMessageView = (TextView)v.findViewById(R.id.message);
        // Applies a message that was set through create before the views existed.
        setMessage(mMessage);
        setContentView(v);
        // Back cannot dismiss the dialog; callers must dismiss it themselves.
        setCancelable(false);
        if (mProgressDrawable != null)
            setProgressDrawable(mProgressDrawable);
        if (mIndeterminateDrawable != null)
            setIndeterminateDrawable(mIndeterminateDrawable);
        // Runs after the drawables above, so showPending's image replaces any drawable just
        // applied.
        showPending();
        super.onCreate(savedInstanceState);
    }

    public void setProgressDrawable(Drawable d) {
        if (mProgress != null) {
            mProgress.setImageDrawable(d);
        }
        else
            mProgressDrawable = d;
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (mProgress != null)  {
            mProgress.setImageDrawable(d);
        }
        else
            mIndeterminateDrawable = d;
    }

    public void showPending(){
        if (mProgress != null) {
            // The running animation is cleared so the rotation starts again from the beginning.
            mProgress.clearAnimation();
            mProgress.setImageResource(R.drawable.progress_executing);
            Animation rotationAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.rotation_1120_ms);
            mProgress.startAnimation(rotationAnimation);
        }
    }
    public void showFail(){
        if (mProgress != null) {
            // Shows a fixed result image and stops the rotation; before onCreate this does
            // nothing.
            mProgress.setImageResource(R.drawable.progress_execution_fail);
            mProgress.clearAnimation();
        }
    }
    public void showSuccess(){
        if (mProgress != null) {
            mProgress.setImageResource(R.drawable.progress_execution_success);
            mProgress.clearAnimation();
        }
    }

    public void setMessage(CharSequence message) {
        if (mMessageView != null) {
            mMessageView.setText(message);
        }
        // Kept even after creation, so a later onCreate shows the latest text.
        mMessage = message;
    }
}
