/*
 * Singleton enum that builds the update-available hint dialog. The dialog's positive button opens
 * the app's Play Store page. Choosing never to show it again stores a boolean in the default
 * shared preferences. createDialog first sets a static shown-this-time flag, then fills a dialog
 * spec with a title, an inflated content view and two button labels, and lets the dialog factory
 * build the dialog.
 */
package de.meldalio.mds.mbp.ui.hints;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.util.Util;

enum UpdateAvailableController {
    INSTANCE(MbpApplication.get());

    final Chapter TAG_CHAPTER_UPDATE_AVAILABLE = Chapter.INBOX_LIST_UPDATE_AVAILABLE;

    private final SharedPreferences mPreferences;
    private final Context mContext;
    private static boolean sShownThisTime = false;

    static UpdateAvailableController getInstance() {
        return INSTANCE;
    }

    boolean shouldRemindUpdateAvailable() {
        // Returns false unconditionally; neither the stored preference nor the shown flag is
        // consulted.
        return false;
    }

    Dialog createDialog(Context context) {
        setShownThisTime();

        DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        spec.title = context.getString(R.string.update_available_dialog_title);
        spec.view = DialogFactory.getAlertDialogLayoutInflater(context).inflate(R.layout.update_available_dialog_content, null);
        spec.positiveButtonLabel = context.getString(R.string.btn_to_play_store);
        spec.negativeButtonLabel = context.getString(R.string.dlg_btn_close);

        new HintDialogResponseHandler(TAG_CHAPTER_UPDATE_AVAILABLE, spec) {
            @Override
            protected void positiveButtonClicked() {
                // Uses the context held since the enum was constructed, not the context passed to
                // createDialog.
                Util.goToMbpPlayStore(mContext);
            }

            @Override
            protected void markNeverShowAgain() {
                setNeverShowAgain();
            }
        };

        return DialogFactory.createCustomDialog(context, spec);
    }

    private void setNeverShowAgain() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("UpdateAvailableController.neverShowAgain", true);
        // commit writes the flag synchronously before returning.
        editor.commit();
    }
    private void setShownThisTime() {
        sShownThisTime = true;
    }

    /**
     * Runs once, when INSTANCE is first used; the preferences come from the same context that is
     * stored in mContext.
     */
    UpdateAvailableController(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

}
