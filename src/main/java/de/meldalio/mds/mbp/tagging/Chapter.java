/*
 * Names app areas for tagging. getName appends "::" to the stored name, and each nested chapter
 * builds its name from its parent's getName, so names form a path. For example, INBOX_LIST stores
 * "inbox::list_view", and INBOX_LIST_RESEARCH then yields "inbox::list_view::research::".
 */
package de.meldalio.mds.mbp.tagging;

/**
 * Chapter names are used to describe the part of the app being processed
 */
public enum Chapter {
    START("start"),
    INBOX("inbox"),
    SETTINGS("settings"),
    VTT("VTT"),
    MENU("Menu"),
    ERROR("Error"),

    /**
     * A parent must be declared above any constant that uses its name, because Java rejects
     * forward references to enum constants in these arguments.
     */
    INBOX_LIST(INBOX.getName() + "list_view"),
    INBOX_PLAYBACK(INBOX.getName() + "playback_screen"),

    SETTINGS_GREETING(SETTINGS.getName() + "greetings"),
    SETTINGS_NOTIFICATION(SETTINGS.getName() + "notification"),
    SETTINGS_ALERT(SETTINGS.getName() + "alert_sound"),
    SETTINGS_PIN(SETTINGS.getName() + "pin"),
    SETTINGS_LANGUAGE(SETTINGS.getName() + "language"),
    SETTINGS_CALL_FWD(SETTINGS.getName() + "call_forwarding"),
    SETTINGS_ABOUT(SETTINGS.getName() + "about"),
    SETTINGS_PRIVACY(SETTINGS.getName() + "privacy"),
    SETTINGS_GREETINGS(SETTINGS.getName() + "greetings"),

    VTT_SETTING(VTT.getName() + "Settings"),

    INBOX_LIST_RESEARCH(INBOX_LIST.getName() + "research"),
    INBOX_LIST_RESEARCH_POWER_USER(INBOX_LIST.getName() + "research_power_user"),
    INBOX_LIST_UPDATE_AVAILABLE(INBOX_LIST.getName() + "update_available"),
    INBOX_LIST_GREETING_REMINDER(INBOX_LIST.getName() + "greeting_reminder"),
    INBOX_LIST_PRIVACY_DIALOG(INBOX_LIST.getName() + "privacy_dialog"),
    INBOX_LIST_VTT_ADVERTISEMENT_BANNER(INBOX_LIST.getName() + "voice_to_text_advertisement_banner"),

    SETTINGS_GREETING_PERSONAL_RECORD(SETTINGS_GREETING.getName() + "record_personal_greeting"),
    SETTINGS_GREETING_PERSONAL_LISTEN(SETTINGS_GREETING.getName() + "listen_personal_greeting"),
    SETTINGS_GREETING_ACTIVATE(SETTINGS_GREETING.getName() + "activate"),

    SETTINGS_CALL_FWD_TIME(SETTINGS_CALL_FWD.getName() + "time");


    private final String name;

    Chapter(String name) {
        this.name = name;
    }

    @SuppressWarnings("WeakerAccess")
    public String getName() {
        // The trailing separator lets Tag.from put a Site name directly after it, e.g. "inbox::"
        // plus "play".
        return name + "::";
    }
}
