/*
 * Row view for one voicemail in the inbox list. The constructor picks the unknown-caller artwork
 * and gets the Picasso instance. onFinishInflate binds the child views through ButterKnife, and
 * updateView, which needs that binding done, fills in the caller name, date, transcription icon,
 * duration, new-message stripe and contact picture from a Voicemail. updateView sets every child
 * on each call, so a view reused for another voicemail keeps nothing from the previous one.
 */
package de.meldalio.mds.mbp.ui.inbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.squareup.picasso.Picasso;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.mds.mbp.util.Views;
import de.meldalio.pde.codelibrary.ui.helpers.PDEFontHelpers;

public class VoicemailListItemView extends FrameLayout {

    @InjectView(R.id.callerid) TextView mCallerId;
    @InjectView(R.id.date_received) TextView mDateReceived;
    @InjectView(R.id.image) ImageView mImage;
    @InjectView(R.id.duration) TextView mDuration;
    @InjectView(R.id.unreadStripe)@Optional View mNewStripe;


    /**
     * A dimension resource id, not pixels; resizeDimen resolves it and uses it for both width and
     * height.
     */
    private final int IMAGE_SIZE = R.dimen.message_contact_image_size;
    private final int mUnknownCallerImageId;
    private final int mUnknownCallerBgId;
    private final Picasso mPicasso;

    public VoicemailListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because isDark returns false, the dark unknown-caller image and the dark frame are the
        // ones chosen here.
        mUnknownCallerImageId =  !isDark() ? R.drawable.unknown_caller_dark : R.drawable.unknown_caller_light;
        mUnknownCallerBgId =  !isDark() ? R.drawable.voicemail_contact_frame_dark : R.drawable.voicemail_contact_frame_light;
        mPicasso =  Picasso.with(MbpApplication.get(context));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
    }

    public void updateView(Voicemail v) {
        // Messages in the saved folder are never marked as new
        boolean playedFlag = !TextUtils.equals("Saved", v.getFolderName()) && v.isNew();
        Views.conditionalInvisible(playedFlag, mNewStripe);

        mCallerId.setTypeface((playedFlag ? PDEFontHelpers.getTeleGroteskHalbFett(getContext())
                : PDEFontHelpers.getTeleGroteskNormal(getContext())).getTypeface());

        mCallerId.setText(v.getDisplayName());

        mDateReceived.setText(v.getDisplayDate());
        // Id 0 tells setCompoundDrawablesWithIntrinsicBounds to draw no icon, which clears an icon
        // left over from an earlier voicemail.
        int t2sAvailableIconId = 0;
        if (v.isTranscribedSuccessfully()) {
            t2sAvailableIconId = isDark() ? R.drawable.ic_t2s_light : R.drawable.ic_t2s_dark;
        }
        mDateReceived.setCompoundDrawablesWithIntrinsicBounds(t2sAvailableIconId, 0, 0, 0);
        // The long literal makes the multiplication long arithmetic; for example, a duration of 90
        // becomes 90000 before it is formatted.
        mDuration.setText(MbpApplication.get(getContext()).getDateTimeFormatter().formatAsPlaybackTime(v.getAudioDuration() * 1000L));
        mImage.setBackgroundResource(mUnknownCallerBgId);
        // Without a valid cached contact id the unknown-caller image is set directly. Otherwise
        // Picasso loads the contact picture, shows the unknown-caller image while loading and on
        // error, and center-crops the result to an IMAGE_SIZE square.
        if (!v.isCachedContactIdValid()) {
            mImage.setImageResource(mUnknownCallerImageId);
        } else {
            mPicasso
                    .load(v.getCachedContactUri())
                    .placeholder(mUnknownCallerImageId)
                    .error(mUnknownCallerImageId)
                    .resizeDimen(IMAGE_SIZE, IMAGE_SIZE).centerCrop()
                    .into(mImage);
        }
    }

    boolean isDark() {
        return false;
    }
}
