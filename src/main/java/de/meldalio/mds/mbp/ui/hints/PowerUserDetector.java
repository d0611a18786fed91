package de.meldalio.mds.mbp.ui.hints;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.util.Util;
import de.meldalio.tpd.vvm.commons.preference.DefaultPreferencesKey;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Power User Detector.
 * Decides if the voicemail inbox is used a lot,
 * thus, the user is considered as a Power User.
 * <br/>
 * =================================================================
 * Rules:
 * - measure voicemail access
 * - create timestamps and store
 * - evaluate the slots
 * <br/>
 * - slot width: 1 week, consecutive
 * - evaluate last 3 slots
 * <br/>
 * - check each slot >=2 for access
 * <br/>
 * =================================================================
 * Tagging:
 * Sites:
 * OPEN_FLAG: The user flicked on the blue bubble / opened the dialog
 * YES_TAKE_PART: The user hit the positive button
 */
public enum PowerUserDetector {

    /**
     * Single instance; mNow and mDiscardLimit are taken again at every update and check.
     */
    INSTANCE(MbpApplication.get());

    private static final DefaultPreferencesKey KEY_VOICEMAIL_TIMESTAMPS = new DefaultPreferencesKey("PowerUserDetector.KEY_VOICEMAIL_TIMESTAMPS");
    private static final DefaultPreferencesKey KEY_DISABLE_DIALOG_UNTIL = new DefaultPreferencesKey("PowerUserDetector.KEY_DISABLE_DIALOG_UNTIL");

    private static final DefaultPreferencesKey KEY_POWER_USER_DETECTED = new DefaultPreferencesKey("PowerUserDetector.POWER_USER_DETECTED");

    final Chapter POWER_USER_CHAPTER_TAG = Chapter.INBOX_LIST_RESEARCH_POWER_USER;

    private final PreferenceHelper mPreferences;
    private long mNow;
    private long mDiscardLimit; // "3 weeks ago" timestamp


    PowerUserDetector(MbpApplication application) {
        mPreferences = MbpApplication.get(application).getPreferenceHelper();
        takeNow();
    }


    private void takeNow() {
        mNow = System.currentTimeMillis();
        mDiscardLimit = mNow - 3 * DateUtils.WEEK_IN_MILLIS;
    }

    public static PowerUserDetector getInstance() {
        return INSTANCE;
    }

    /**
     * Timestamps are loaded only when no postponement is active. Once detected, the flag is stored
     * as true and never cleared here.
     */
    public boolean shouldPowerUserDialogAppear() {
        takeNow();
        boolean appear = hasTimeCome()
                && evaluateTimestamps(loadTimestamps());

        if (appear) {
            mPreferences.putBoolean(KEY_POWER_USER_DETECTED, true);
        }

        return appear;
    }


    private boolean hasTimeCome() {
        long disableUntilValue = mPreferences.getLong(KEY_DISABLE_DIALOG_UNTIL, 0);
        long now = System.currentTimeMillis();
        // The default 0 means never postponed, so this passes until a postponement is stored.
        return disableUntilValue < now;
    }


    private void postponeNextCheck(long howLongMs) {
        long disableUntil = System.currentTimeMillis() + howLongMs;
        mPreferences.putLong(KEY_DISABLE_DIALOG_UNTIL, disableUntil);
    }


    public Dialog createDialog(final Context context) {
        DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        spec.title = context.getString(R.string.power_user_dialog_title);
        spec.view = DialogFactory.getAlertDialogLayoutInflater(context)
                .inflate(R.layout.power_user_dialog_content, null);
        spec.positiveButtonLabel = context.getString(R.string.dlg_btn_review);
        spec.negativeButtonLabel = context.getString(R.string.dlg_btn_close);

        new HintDialogResponseHandler(POWER_USER_CHAPTER_TAG, spec) {
            protected void positiveButtonClicked() {
                // Postponed before opening the store; if no store intent is available, only the
                // postponement happens.
                postponeNextCheck(576460752303423487L); // kind of "never again", same value as used in FeedbackController
                Intent playStoreMbpIntent = Util.getPlayStoreMbpIntent(context);
                if (playStoreMbpIntent != null) {
                    context.startActivity(playStoreMbpIntent);
                }
            }

            protected void markNeverShowAgain() {
                postponeNextCheck(576460752303423487L); // kind of "never again", same value as used in FeedbackController
            }
        };

        return DialogFactory.createCustomDialog(context, spec);
    }

    /**
     * Gets all voicemails and their timestamps of the INBOX list
     * ..in order to create an access timestamp, indicating ~"the user listened to at least 1 message"
     */
    public void updateTimestamps(Cursor voicemails) {
        // A null cursor leaves the stored timestamps untouched.
        if (voicemails != null) {
            takeNow();
            Set<Long> timestamps = loadTimestamps();

            // store recent ones + discard all older than 3 weeks
            voicemails.moveToPosition(-1);
            // Covers every row from the first, because the cursor was rewound above whatever its
            // previous position.
            while (voicemails.moveToNext()) {
                long voicemailTimestamp = voicemails.getLong(2); // column 2 holds the voicemail timestamp
                if (mDiscardLimit < voicemailTimestamp) {
                    // The set keeps each timestamp once, so reading the same inbox again does not
                    // raise the counts.
                    timestamps.add(voicemailTimestamp);
                }
            }

            // Also drops stored timestamps that have aged past the limit since they were saved.
            removeOldTimestamps(timestamps, mDiscardLimit);

            storeTimestamps(timestamps);
        }
    }


    boolean evaluateTimestamps(Set<Long> timestamps) {
        // 0,1,2 ... slot/buckets with "weeks ago"
        int[] slots = new int[] { 0, 0, 0 };

        for (Long timestamp : timestamps) {
            // Integer division sorts by whole weeks, e.g. 10 days ago gives slot 1.
            int weeksOld = (int) ((mNow - timestamp) / DateUtils.WEEK_IN_MILLIS);
            if (weeksOld >= 0 && weeksOld < 3) {
                // ignoring future voicemails
                slots[weeksOld]++;
            }
        }

        // Each of the three weeks needs at least two; e.g. 1, 2, 8, 9, 15 and 16 days ago gives
        // {2, 2, 2} and returns true. An empty set returns false.
        for (int bucketValue : slots) {
            if (bucketValue < 2) {
                return false;
            }
        }

        return true;
    }


    void storeTimestamps(Set<Long> timestamps) {
        // MUST NOT CONTAIN SEMICOLONS RE-SPLIT
        String str = TextUtils.join(";", timestamps);
        mPreferences.putString(KEY_VOICEMAIL_TIMESTAMPS, str);
    }


    Set<Long> loadTimestamps() {
        // An empty stored string splits into one empty entry, which is skipped, giving an empty
        // set.
        String[] split = mPreferences.getString(KEY_VOICEMAIL_TIMESTAMPS, "").split(";");
        Set<Long> data = new HashSet<>(split.length);

        for (String val : split) {
            try {
                if (!TextUtils.isEmpty(val)) {
                    data.add(Long.parseLong(val));
                }
            } catch (NumberFormatException e) {
                // Entries that do not parse are logged and dropped instead of failing the whole
                // load.
                Log.v("PowerUserDetector", "exception", e);
            }
        }

        return data;
    }


    private void removeOldTimestamps(Set<Long> timestamps, long discardLimit) {
        Iterator<Long> iter = timestamps.iterator();
        while (iter.hasNext()) {
            Long timestamp = iter.next();
            if (timestamp < discardLimit) {
                iter.remove();
            }
        }
    }
}
