package de.meldalio.mds.mbp.tagging;

/**
 * Page variables are tagged along with the page.
 *
 */
public enum PageVariable {
    /**
     * Identified by mKey, not by its name or ordinal.
     */
    SUBSCRIPTION_STATUS("1");

    final String mKey;

    private PageVariable(String key) {
        this.mKey = key;
    }


}
