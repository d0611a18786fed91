/*
 * Lists the recognised mbp SMS formats. Each constant ties a regex string resource to resource IDs
 * for an SMS suffix, a notification title and body, and open and call action labels, in German and
 * English variants. The SMS receiver compiles each pattern in declaration order and keeps the
 * first one that matches. parseDate and parseCount then read the date and count from capture
 * groups whose numbering depends on the kind of constant. Single info messages put the date in
 * group 1 and carry no count. Multi messages put the count in group 1, and multi info messages
 * also put the date in group 2. Reminders carry no date.
 */
package de.meldalio.mds.mbp.receiver;

import de.meldalio.mds.mbp.R;

import java.util.regex.Matcher;

/**
 * Enum to remember all possible sms injection pattern.
 */
public enum NewVoiceMailSmsInjectionPattern {
    /**
     * Declaration order matters: the receiver tries values() in order, so when several patterns
     * match one text the earlier constant wins, and German constants are tried before English
     * ones.
     */
    INFO_SINGLE_DE(
            R.string.injection_pattern_info_single_de,
            R.string.injection_sms_suffix_de,
            R.string.injection_notification_info_single_title_de,
            R.string.injection_notification_info_single_body_de,
            R.string.injection_notification_action_open_de,
            R.string.injection_notification_action_call_de
    ),
    /**
     * Multi info layout: group 1 holds the count and group 2 holds the date.
     */
    INFO_MULTI_DE(
            R.string.injection_pattern_info_multi_de,
            R.string.injection_sms_suffix_de,
            R.string.injection_notification_info_multi_title_de,
            R.string.injection_notification_info_multi_body_de,
            R.string.injection_notification_action_open_de,
            R.string.injection_notification_action_call_de
    ),
    /**
     * Uses the same group layout as INFO_SINGLE_DE; only the resources differ.
     */
    INFO_VVM_SINGLE_DE(
            R.string.injection_pattern_info_vvm_single_de,
            R.string.injection_sms_suffix_de,
            R.string.injection_notification_info_vvm_single_title_de,
            R.string.injection_notification_info_vvm_single_body_de,
            R.string.injection_notification_action_open_de,
            R.string.injection_notification_action_call_de
    ),
    INFO_VVM_MULTI_DE(
            R.string.injection_pattern_info_vvm_multi_de,
            R.string.injection_sms_suffix_de,
            R.string.injection_notification_info_vvm_multi_title_de,
            R.string.injection_notification_info_vvm_multi_body_de,
            R.string.injection_notification_action_open_de,
            R.string.injection_notification_action_call_de
    ),

    /**
     * Neither a date nor a count is read for a single reminder, so the notification text receives
     * no substitutions.
     */
    REMINDER_SINGLE_DE(
            R.string.injection_pattern_reminder_single_de,
            R.string.injection_sms_suffix_de,
            R.string.injection_notification_reminder_single_title_de,
            R.string.injection_notification_reminder_single_body_de,
            R.string.injection_notification_action_open_de,
            R.string.injection_notification_action_call_de
    ),
    /**
     * A multi reminder supplies only a count, taken from group 1.
     */
    REMINDER_MULTI_DE(
            R.string.injection_pattern_reminder_multi_de,
            R.string.injection_sms_suffix_de,
            R.string.injection_notification_reminder_multi_title_de,
            R.string.injection_notification_reminder_multi_body_de,
            R.string.injection_notification_action_open_de,
            R.string.injection_notification_action_call_de
    ),
    /**
     * The English constants mirror the German ones with _en resources and the same capture group
     * layout.
     */
    INFO_SINGLE_EN(
            R.string.injection_pattern_info_single_en,
            R.string.injection_sms_suffix_en,
            R.string.injection_notification_info_single_title_en,
            R.string.injection_notification_info_single_body_en,
            R.string.injection_notification_action_open_en,
            R.string.injection_notification_action_call_en
    ),
    INFO_MULTI_EN(
            R.string.injection_pattern_info_multi_en,
            R.string.injection_sms_suffix_en,
            R.string.injection_notification_info_multi_title_en,
            R.string.injection_notification_info_multi_body_en,
            R.string.injection_notification_action_open_en,
            R.string.injection_notification_action_call_en
    ),
    INFO_VVM_SINGLE_EN(
            R.string.injection_pattern_info_vvm_single_en,
            R.string.injection_sms_suffix_en,
            R.string.injection_notification_info_vvm_single_title_en,
            R.string.injection_notification_info_vvm_single_body_en,
            R.string.injection_notification_action_open_en,
            R.string.injection_notification_action_call_en
    ),
    INFO_VVM_MULTI_EN(
            R.string.injection_pattern_info_vvm_multi_en,
            R.string.injection_sms_suffix_en,
            R.string.injection_notification_info_vvm_multi_title_en,
            R.string.injection_notification_info_vvm_multi_body_en,
            R.string.injection_notification_action_open_en,
            R.string.injection_notification_action_call_en
    ),

    REMINDER_SINGLE_EN(
            R.string.injection_pattern_reminder_single_en,
            R.string.injection_sms_suffix_en,
            R.string.injection_notification_reminder_single_title_en,
            R.string.injection_notification_reminder_single_body_en,
            R.string.injection_notification_action_open_en,
            R.string.injection_notification_action_call_en
    ),
    REMINDER_MULTI_EN(
            R.string.injection_pattern_reminder_multi_en,
            R.string.injection_sms_suffix_en,
            R.string.injection_notification_reminder_multi_title_en,
            R.string.injection_notification_reminder_multi_body_en,
            R.string.injection_notification_action_open_en,
            R.string.injection_notification_action_call_en
    )


    ;
    // end of pattern definitions

    private final int mPattern;
    /**
     * Like mPattern, every field holds an R.string ID, not text, and callers resolve it with
     * Context.getString.
     */
    private final int mSmsInjectionSuffix;
    private final int mNotificationTitle;
    private final int mNotificationBody;

    private final int mActionOpen;
    private final int mActionCall;


    NewVoiceMailSmsInjectionPattern(final int pattern, final int smsInjectionSuffix, final int notificationTitle, final int notificationBody, final int actionOpen, final int actionCall) {
        mPattern = pattern;
        mSmsInjectionSuffix = smsInjectionSuffix;
        mNotificationTitle = notificationTitle;
        mNotificationBody = notificationBody;
        mActionOpen = actionOpen;
        mActionCall = actionCall;
    }

    public int getPattern() {
        return mPattern;
    }

    public int getSmsInjectionSuffix() {
        return mSmsInjectionSuffix;
    }

    public int getNotificationTitle() {
        return mNotificationTitle;
    }

    public int getNotificationBody() {
        return mNotificationBody;
    }

    public int getActionOpen() {
        return mActionOpen;
    }

    public int getActionCall() {
        return mActionCall;
    }

    /**
     * The matcher must already have found a match, or group throws IllegalStateException. Example:
     * if a multi info match captured " abc " in group 2, the result is "abc". Reminder constants
     * always yield null.
     */
    public static String parseDate(final NewVoiceMailSmsInjectionPattern pattern, final Matcher matcher) {
        String date;

        switch (pattern) {
            case INFO_SINGLE_DE:
            case INFO_VVM_SINGLE_DE:
            case INFO_SINGLE_EN:
            case INFO_VVM_SINGLE_EN:
                date = matcher.group(1).trim();
                break;

            case INFO_MULTI_DE:
            case INFO_VVM_MULTI_DE:
            case INFO_MULTI_EN:
            case INFO_VVM_MULTI_EN:
                date = matcher.group(2).trim();
                break;

            case REMINDER_SINGLE_DE:
            case REMINDER_MULTI_DE:
            case REMINDER_SINGLE_EN:
            case REMINDER_MULTI_EN:
                date = null;
                break;

            // Only reached by a constant that none of the cases above lists.
            default:
                throw new IllegalStateException("Unknown pattern");
        }

        return date;
    }

    /**
     * Unlike the date, the count is returned untrimmed, exactly as group 1 captured it.
     */
    public static String parseCount(final NewVoiceMailSmsInjectionPattern pattern, final Matcher matcher) {
        String count;

        switch (pattern) {
            case INFO_SINGLE_DE:
            case INFO_VVM_SINGLE_DE:
            case INFO_SINGLE_EN:
            case INFO_VVM_SINGLE_EN:
            case REMINDER_SINGLE_DE:
            case REMINDER_SINGLE_EN:
                count = null;
                break;

            case INFO_MULTI_DE:
            case INFO_VVM_MULTI_DE:
            case INFO_MULTI_EN:
            case INFO_VVM_MULTI_EN:
            case REMINDER_MULTI_DE:
            case REMINDER_MULTI_EN:
                // Both info and reminder multi patterns must put the count in group 1 for this to
                // be correct.
                count = matcher.group(1);
                break;

            default:
                throw new IllegalStateException("Unknown pattern");
        }

        return count;
    }
}
