/*
 * Site variables, each with a code and a list of allowed values. isAllowed checks that list, and
 * Tag.setIdVariable throws when it fails.
 */
package de.meldalio.mds.mbp.tagging;

import java.util.Arrays;
import java.util.List;

/**
 * Site variables, analogous to chapter variables bind some data to a site
 */
public enum SiteVariable {

    INBOX_MESSAGES_NR("1"),
    INBOX_MESSAGES_NEW_NR("2"),
    GREETING_STYLE("3", SiteVariableValue.GREETING_PERSONAL, SiteVariableValue.GREETING_WITH_NAME,
            SiteVariableValue.GREETING_WITH_NUMBER),
    NOTIFICATION("4", SiteVariableValue.NOTIFICATION_ON, SiteVariableValue.NOTIFICATION_OFF),
    LANGUAGE("5", SiteVariableValue.LANGUAGE_DE, SiteVariableValue.LANGUAGE_EN),
    PERSONAL_GREETING_NR("7");


    private final String code;

    private List<SiteVariableValue> allowedVariables;

    SiteVariable(String code, SiteVariableValue... vals) {
        this.code = code;
        // Variables declared without values, such as INBOX_MESSAGES_NR, get an empty list, so
        // isAllowed is false for every value.
        allowedVariables = Arrays.asList(vals);
    }

    public boolean isAllowed(SiteVariableValue value) {
        return allowedVariables.contains(value);
    }
}
