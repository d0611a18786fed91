package de.meldalio.mds.mbp.tagging;

/**
 * Value of the variable associated with a page
 */
public enum  PageVariableValue {
    /**
     * Values for SUBSCRIPTION_STATUS, with codes "0" to "2".
     */
    SUBSCRIPTION_STATUS_NOT_SUBSCRIBED("0"),
    SUBSCRIPTION_STATUS_SUBSCRIBED_NOT_ACTIVATED("1"),
    SUBSCRIPTION_STATUS_SUBSCRIBED_ACTIVATED("2");

    final String mValue;

    private PageVariableValue (String value) {
        this.mValue = value;
    }

};
