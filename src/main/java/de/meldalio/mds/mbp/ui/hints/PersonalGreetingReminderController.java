package de.meldalio.mds.mbp.ui.hints;

import android.app.Dialog;
import android.content.Context;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.controller.GreetingController;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.util.GreetingType;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.SettingsManager;

/**
 * Personal Greeting Reminder
 * ==============================================================================
 * <p/>
 * Activation/Postponing Rules:
 * (a) Display a reminder when all the following is true:
 * 1. The app is connectable
 * 2. The settings allow showing the greeting reminder
 * 3. Neither a name-only nor a full greeting is recorded
 * In case (a) the greeting reminder counter is reset.
 * <br/>
 * <br/>
 * (b.2) The dialog can be prevented by checking "Don't show this message again",
 * resulting in no further reminders.
 * (b.3) The user hits the "Yes" button to open the greeting settings.
 * <br/>
 * <br/>
 * Tagging:
 * 1. SHOW_FLAG --> InboxHintsController
 * 2. OPEN_FLAG --> InboxHintsController
 * 3. YES_TAKE_PART, NO_NEVER_ASK, NO_CLOSE --> HintDialogResponseHandler
 * <br/>
 */
enum PersonalGreetingReminderController {
    /**
     * Single instance bound to the application context.
     */
    INSTANCE(MbpApplication.get());

    final Chapter GREETING_REMINDER_CHAPTER_TAG = Chapter.INBOX_LIST_GREETING_REMINDER;
    private final Context mContext;
    private final GreetingController mGreetingController;

    PersonalGreetingReminderController(Context context) {
        mContext = context;
        mGreetingController = GreetingController.getInstance();
    }

    public static PersonalGreetingReminderController getInstance() {
        return INSTANCE;
    }


    /**
     * Called on the background evaluation thread. The conditions short-circuit in order, so
     * greetings are only queried when connectable and the setting allows it.
     */
    boolean shouldRemindRecordGreeting() {
        boolean remind = ProvisioningStateManager.isConnectable(mContext)
                && SettingsManager.shouldShowGreetingReminder(mContext)
                && !mGreetingController.isGreetingExist(GreetingType.NAME_ONLY)
                && !mGreetingController.isGreetingExist(GreetingType.FULL_GREETING);

        // The counter is reset only when the reminder will be shown, as rule (a) states.
        if (remind) {
            SettingsManager.resetGreetingReminderCounter(mContext);
        }

        return remind;
    }


    /**
     * context is final because the anonymous handler uses it to change the setting.
     */
    Dialog createDialog(final Context context) {
        DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        spec.title = context.getString(R.string.greeting_reminder_title);
        spec.view = DialogFactory.getAlertDialogLayoutInflater(context)
                .inflate(R.layout.greeting_reminder_dialog_content, null);
        spec.positiveButtonLabel = context.getString(R.string.dlg_btn_yes);
        spec.negativeButtonLabel = context.getString(R.string.dlg_btn_later);

        // Only the yes and never-ask paths act; "Later" or cancel change nothing, so the reminder
        // can return at the next evaluation.
        new HintDialogResponseHandler(GREETING_REMINDER_CHAPTER_TAG, spec) {
            protected void positiveButtonClicked() {
                // Only posts an event; what happens next is left to its subscribers.
                AppBus.getInstance().post(new PersonalGreetingReminderClickedEvent());
            }

            protected void markNeverShowAgain() {
                // Rule (b.2): switches the greeting reminder off in the settings.
                SettingsManager.setGreetingReminderEnabled(context, false);
            }
        };

        return DialogFactory.createCustomDialog(context, spec);
    }
}
