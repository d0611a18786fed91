/*
 * Labels for the element or event a tag refers to, such as a button or a screen change. getName
 * returns the stored string unchanged, and Tag.from appends it to the chapter name. For example,
 * INBOX_LIST with PLAY gives "inbox::list_view::play".
 */
package de.meldalio.mds.mbp.tagging;

/**
 * Site name which describe the surroundings of the current part of the page,
 * e.g. a button.
 */
public enum Site {
    /**
     * Each string is emitted exactly as written, so editing one changes the tag names produced.
     */
    STARTSCREEN("startscreen"),
    ACTIVATE_VOICEMAIL("activate_voicemail"),


    INBOX("inbox"),
    PIC_LONG_PRESS("pic_long_press"),
    PLAYBACK_SCREEN("playback_screen"),

    SAVE("save"),
    DELETE_MESSAGE("delete_message"),
    SHOW_FLAG("show_flag"),
    OPEN_FLAG("open_flag"),

    NO_NEVER_ASK("no_never_ask"),
    YES_TAKE_PART("yes_take_part"),
    NO_CLOSE("no_close"),

    /**
     * Playback labels use the lower snake_case seen in most values here. SMS_back is an exception
     * and keeps its capitals.
     */
    PLAY("play"),
    STOP("stop"),
    PAUSE("pause"),
    NEXT_MESSAGE("next_message"),
    PREVIOUS_MESSAGE("previous_message"),
    SWIPE("swipe"),
    CALL_BACK("call_back"),
    SMS_BACK("SMS_back"),

    LOUDSPEAKER_EXTERNAL("loudspeaker_external"),
    LOUDSPEAKER_INTERNAL("loudspeaker_internal"),
    LOUDSPEAKER_BLUETOOTH("loudspeaker_bluetooth"),
    LOUDSPEAKER_WIRED("loudspeaker_wired"),
    SHARE("share"),

    GREETING("greeting"),
    ADD_PERSONAL_GREETING("add_personal_greeting"),
    RECORD("record"),
    RECORD_RESET("record_reset"),
    CUT("cut"),
    DELETE("delete"),
    ACTIVATE("activate"),
    DEACTIVATE("deactivate"),
    PERSONAL_GREETING("personal_greeting"),
    GREETING_WITH_NAME("greeting_with_name"),
    GREETING_WITH_NUMBER("greeting_with_number"),

    SETTINGS("settings"),
    NOTIFICATION_ON("notification_on"),
    NOTIFICATION_OFF("notification_off"),
    ALERT_SOUND("alert_sound"),
    CANCEL("cancel"),
    PIN("pin"),
    OK("ok"),
    LANGUAGE("language"),
    OPEN("open"),
    USSD_QUERY("ussd_query"),
    USSD_SET("ussd_set"),
    ABOUT_VOICEMAIL("about_voicemail"),
    FEEDBACK_MARKETPLACE("feedback_marketplace"),
    PRIVACY_SETTINGS("privacy_settings"),

    OPEN_CONTACT("open_contact"),
    SAVE_CONTACT("save_contact"),

    TAGGING_OFF("tagging_off"),
    TAGGING_ON("tagging_on"),
    MORE_INFO("more_info"),
    /**
     * From here on most values are CamelCase. Nothing normalizes case, so a caller comparing names
     * must use these exact strings.
     */
    VOICE_TO_TEXT_MESSAGE_ADD("VoiceToTextMessageAdd"),
    VTT_TRIAL_CLICK("VTTTrialClick"),
    OVERVIEW("Overview"),
    INFO_PAGE("InfoPage"),
    SUBSCRIBE_TO_SHOP("SubscribeToShop"),
    /**
     * The emitted text differs from the constant name, so the constant cannot be turned into its
     * tag string mechanically.
     */
    OPEN_SUBSCRIPTION_IN_SHOP("OpenSubscriptionInPlayStore"),
    TERMS("Terms"),



    STORE_SUBSCRIPTION_ACTIVATED("StoreSubscriptionActivated"),
    STORE_SUBSCRIPTION_EXPIRED("StoreSubscriptionExpired"),

    GREETING_APP("GreetingApp"),
    GREETING_APP_STORE("GreetingAppStore");


    private final String name;

    Site(String name) {
        this.name = name;
    }

    /**
     * Unlike Chapter.getName, no separator is added, so a site name ends the tag string.
     */
    public String getName() {
        return name;
    }
}
