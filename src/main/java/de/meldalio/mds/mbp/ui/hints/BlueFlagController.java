package de.meldalio.mds.mbp.ui.hints;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import de.meldalio.mds.mbp.R;

/**
 * Dumb class that controls the blue flag.
 * Asks {@link InboxHintsController} for current state,
 * kind of "Mediator Pattern".
 *
 * The blue flag changes its label and icon depending
 * on {@link InboxHintsController.HintType} provided from {@link InboxHintsController}.
 *
 * When clicked, this flag will create a Dialog (using InboxHintsController),
 * displays it and notifies the {@link InboxHintsController}.
 */
public class BlueFlagController implements View.OnClickListener {

    private final InboxHintsController mInboxHintsController = InboxHintsController.getInstance();
    private TextView mBlueBubble;
    private Activity mActivity;

    /**
     * Must run before onClick or updateBubbleView, which use the activity and view stored here.
     */
    public void initBubbleView(Activity activity, View view) {
        mActivity = activity;
        mBlueBubble = (TextView) view.findViewById(R.id.blueBubbleHint);
        mBlueBubble.setOnClickListener(this);
        updateBubbleView();
    }

    @Override
    public void onClick(View v) {
        // The dialog is created before the hint is marked opened, because marking resets the
        // current type to NOTHING and createDialog would then return null.
        Dialog dialog = mInboxHintsController.createDialog(mActivity);
        dialog.show();
        mInboxHintsController.markCurrentHintOpened();
        // The type is now NOTHING, so this hides the bubble.
        updateBubbleView();
    }

    public void updateBubbleView() {
        InboxHintsController.HintType hintType = mInboxHintsController.getCurrentHintType();

        switch (hintType) {
            case FEEDBACK:
                showBubble(R.string.feedback_survey_title,
                        R.drawable.feedback_icon);
                break;

            case POWER_USER:
                showBubble(R.string.power_user_dialog_title,
                        R.drawable.star_white_small);
                break;

            // GREETING_REMINDER and UPDATE_AVAILABLE also land here and hide the bubble, like
            // NOTHING.
            default:
                mBlueBubble.setVisibility(View.GONE);
                break;
        }
    }

    private void showBubble(int textId, int iconId) {
        mBlueBubble.setText(textId);
        mBlueBubble.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        mBlueBubble.setVisibility(View.VISIBLE);
    }
}
