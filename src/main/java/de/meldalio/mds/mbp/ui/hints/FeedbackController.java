package de.meldalio.mds.mbp.ui.hints;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.controller.configuration.ConfigurationController;
import de.meldalio.mds.mbp.tagging.Chapter;

/**
 * Feedback Controller
 * ==============================================================================
 * <p/>
 * Activation/Postponing Rules:
 * (a.1) The survey dialog is currently disabled.
 * (a.2) The dialog can be prevented by checking "Don't show this message again",
 * which postpones it practically forever.
 * (a.3) The dialog is cancelled if the users hits the "Cancel" button.
 * (a.4) The user hits the "Participate" button to open the Feedback survey.
 * When this happens, the dialog is postponed again for a 100 days period.
 * <br/>
 */
enum FeedbackController {
    /**
     * Single instance bound to the application context, so it does not depend on any activity.
     */
    INSTANCE(MbpApplication.get());

    final static Chapter FEEDBACK_CHAPTER_TAG = Chapter.INBOX_LIST_RESEARCH;
    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final ConfigurationController mConfigurationController;

    FeedbackController(Context application) {
        mContext = application;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        mConfigurationController = ConfigurationController.getInstance(mContext);
    }


    public static FeedbackController getInstance() {
        return INSTANCE;
    }

    /**
     * Always false, so evaluateHintsAvailability never picks FEEDBACK.
     */
    boolean shouldSurveyAppear() {
        // the survey is disabled
        return false;
    }

    private void showOnlineSurvey() {
        Uri uri = Uri.parse(mContext.getString(R.string.feedback_survey_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Required when starting an activity from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    Dialog createDialog(Context context) {
        DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        // The title comes from the application context; the view and button labels come from the
        // passed context.
        spec.title = mContext.getString(R.string.feedback_survey_title);
        spec.view = DialogFactory.getAlertDialogLayoutInflater(context)
                .inflate(R.layout.feedback_survey_dialog_content, null);
        spec.positiveButtonLabel = context.getString(R.string.feedback_survey_dialog_btn_participate);
        spec.negativeButtonLabel = context.getString(R.string.btn_cancel);

        // The handler is not kept in a variable; its constructor installs it as the spec's click
        // and cancel listeners, so it lives with the dialog.
        new HintDialogResponseHandler(FEEDBACK_CHAPTER_TAG, spec) {
            @Override
            protected void positiveButtonClicked() {
                // 100 * 24 * 60 * 60 = 8,640,000 fits in an int; the trailing 1000L makes the last
                // step long, giving 8,640,000,000 ms.
                postponeNextCheck(100 * 24 * 60 * 60 * 1000L); // 100 days postponing period
                showOnlineSurvey();
            }

            @Override
            protected void markNeverShowAgain() {
                postponeNextCheck(576460752303423487L); // kind of "never again"
            }
        };

        return DialogFactory.createCustomDialog(context, spec);
    }


    private void postponeNextCheck(long howLongMs) {
        long disableUntil = System.currentTimeMillis() + howLongMs;
        // commit() writes synchronously, so the new deadline is stored before the survey opens.
        mPreferences.edit().putLong("FeedbackController.disableFeedbackUntil", disableUntil).commit();
    }
}
