/*
 * Builds a privacy consent dialog whose answer goes to the application's Tagging object.
 * showOnceOnInbox shows the dialog only when shouldDisplayPrivacyNotification allows it.
 */
package de.meldalio.mds.mbp.ui.hints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.tagging.Tagging;

public enum PrivacyDialogController {

    INSTANCE(MbpApplication.get());

    private Tagging tagging;

    public static PrivacyDialogController getInstance() {
        return INSTANCE;
    }
    /**
     * Tagging is fetched once here and reused by both button listeners.
     */
    PrivacyDialogController(MbpApplication application) {
        tagging = application.getTagging();
    }

    public void showOnceOnInbox(Activity activity) {
        if (shouldDisplayPrivacyNotification()) {
            createDialog(activity).show();
        }
    }


    public boolean shouldDisplayPrivacyNotification() {
        // the privacy notification is disabled
        return false;
    }


    /**
     * spec.isCancelable is false, so the answer is expected through Accept or Decline. Accept
     * calls tagging.accept and then sends a TAGGING_ON tag; Decline only calls tagging.decline and
     * sends no tag.
     */
    AlertDialog createDialog(Activity context) {
        DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        // getText keeps any styling in the message resource, which getString would drop.
        spec.message = context.getText(R.string.privacy_dialog_message);
        spec.isCancelable = false;
        spec.negativeButtonLabel = context.getString(R.string.btn_decline);
        spec.positiveButtonLabel = context.getText(R.string.dlg_btn_accept);

        spec.positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tagging.accept();
                Tag.from(Chapter.SETTINGS_PRIVACY, Site.TAGGING_ON).send();
            }
        };

        spec.negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tagging.decline();
            }
        };

        AlertDialog alertDialog = DialogFactory.createCustomDialog(context, spec);
        return alertDialog;
    }
}
