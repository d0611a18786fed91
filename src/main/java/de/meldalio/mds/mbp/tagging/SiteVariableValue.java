/*
 * Values for site variables. The codes restart at "1" in each group, so a code is only meaningful
 * together with its variable.
 */
package de.meldalio.mds.mbp.tagging;

/**
 * Values that a site variable may have
 */
public enum SiteVariableValue {

    GREETING_PERSONAL("1"),
    GREETING_WITH_NAME("2"),
    GREETING_WITH_NUMBER("3"),

    NOTIFICATION_ON("1"),
    NOTIFICATION_OFF("2"),

    LANGUAGE_DE("1"),
    LANGUAGE_EN("2");

    private final String code;

    private SiteVariableValue(String code) {
        this.code = code;
    }
}
