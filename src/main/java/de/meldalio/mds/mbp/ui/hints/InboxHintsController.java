/*
 * Decides on at most one inbox hint at a time and serves it to the blue flag. Constructing the
 * enum constant starts a background evaluation. When that finishes, the chosen HintType is stored,
 * a SHOW_FLAG tag is sent for it, and a HintsUpdatedEvent is posted on the AppBus so views can
 * re-read getCurrentHintType. Opening the flag tags OPEN_FLAG and resets the type to NOTHING, and
 * createDialog delegates to the controller that owns the current type.
 */
package de.meldalio.mds.mbp.ui.hints;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;

/**
 * Controller for various dialogs that are triggered at app start
 * and upon certain events.
 * Consider splitting it into
 * - a provider class that may contain different logic
 *   to decide when a certain hint should appear
 * - provides the info to the {@link BlueFlagController}
 *   (#updateBubbleView)
 * - creates the according dialog
 * - re-eval the triggers
 * - mark hints as answered .. (keep that list agnostic)
 **/
public enum InboxHintsController {

    INSTANCE;

    /**
     * Stays NOTHING until the background check completes, so early readers see no hint.
     */
    private static HintType mCurrentHintType = HintType.NOTHING;

    private final PersonalGreetingReminderController mPersonalGreetingReminderController = PersonalGreetingReminderController.getInstance();
    private final PrivacyDialogController mPrivacyDialogController = PrivacyDialogController.getInstance();
    private final UpdateAvailableController mUpdateAvailableController = UpdateAvailableController.getInstance();
    private final FeedbackController mFeedbackController = FeedbackController.getInstance();
    private final PowerUserDetector mPowerUserDetector = PowerUserDetector.getInstance();


    public static InboxHintsController getInstance() {
        return INSTANCE;
    }

    InboxHintsController() {
        // async state-check on initial app start.
        new CheckHintAvailableAsyncTask().execute();
    }


    public HintType getCurrentHintType() {
        return mCurrentHintType;
    }


    /**
     * The tag is looked up before the reset because getChapterTag depends on the current type.
     * After the reset, getChapterTag returns null and BlueFlagController hides the bubble on its
     * next update.
     */
    public void markCurrentHintOpened() {
        Chapter chapterTag = getChapterTag();
        if (chapterTag != null) {
            Tag.from(chapterTag, Site.OPEN_FLAG).send();
        }

        mCurrentHintType = HintType.NOTHING;
    }

    private Chapter getChapterTag() {
        switch (mCurrentHintType) {
            case FEEDBACK:
                return FeedbackController.FEEDBACK_CHAPTER_TAG;

            case POWER_USER:
                return mPowerUserDetector.POWER_USER_CHAPTER_TAG;

            case GREETING_REMINDER:
                return mPersonalGreetingReminderController.GREETING_REMINDER_CHAPTER_TAG;

            case UPDATE_AVAILABLE:
                return mUpdateAvailableController.TAG_CHAPTER_UPDATE_AVAILABLE;
        }

        return null; // no hint type shown
    }


    public Dialog createDialog(Context context) {
        return createDialog(context, mCurrentHintType);
    }

    /**
     * Returns null for NOTHING, since no case matches it.
     */
    public Dialog createDialog(Context context, HintType type) {
        switch (type) {
            case FEEDBACK:
                return mFeedbackController.createDialog(context);

            case POWER_USER:
                return mPowerUserDetector.createDialog(context);

            case GREETING_REMINDER:
                return mPersonalGreetingReminderController.createDialog(context);

            case UPDATE_AVAILABLE:
                return mUpdateAvailableController.createDialog(context);
        }

        return null; // no current hint active, no dialog created
    }


    public static class HintsUpdatedEvent {
    }


    public enum HintType {
        NOTHING, FEEDBACK, POWER_USER, GREETING_REMINDER, UPDATE_AVAILABLE
    }


    class CheckHintAvailableAsyncTask extends AsyncTask<Object, Object, HintType> {

        /**
         * The evaluation, including its preference reads, runs off the main thread.
         */
        @Override
        protected HintType doInBackground(Object... params) {
            return evaluateHintsAvailability();
        }

        @Override
        protected void onPostExecute(HintType flagType) {
            // AsyncTask runs this on the main thread, so the type is already set when listeners of
            // the posted event read it.
            mCurrentHintType = flagType;

            Chapter chapterTag = getChapterTag();
            if (chapterTag != null) {
                Tag.from(chapterTag, Site.SHOW_FLAG).send();
            }

            AppBus.getInstance().post(new HintsUpdatedEvent());
        }

        /**
         * Checks run in priority order (update, feedback, power user, greeting reminder) and stop
         * at the first one that is true. The power-user and greeting checks write preferences when
         * they return true, so those writes happen only if every earlier check was false.
         */
        private HintType evaluateHintsAvailability() {
            return mUpdateAvailableController.shouldRemindUpdateAvailable()
                    ? HintType.UPDATE_AVAILABLE
                    : mFeedbackController.shouldSurveyAppear()
                    ? HintType.FEEDBACK
                    : mPowerUserDetector.shouldPowerUserDialogAppear()
                    ? HintType.POWER_USER
                    : mPersonalGreetingReminderController.shouldRemindRecordGreeting()
                    ? HintType.GREETING_REMINDER
                    : HintType.NOTHING;
        }
    }
}
