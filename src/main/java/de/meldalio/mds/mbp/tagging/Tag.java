package de.meldalio.mds.mbp.tagging;

public final class Tag {


    public static Tag from(Chapter chapter, Site site) {
        // Both parts are required. Chapter.SETTINGS_PIN with Site.OK gives "settings::pin::ok".
        if(chapter == null || site == null) {
            throw new IllegalArgumentException("Chapter or Site not set");
        }
        return new Tag(chapter.getName() + site.getName());
    }

   private Tag(String page) {
    }


    /**
     * Checks that the value is allowed for the site variable.
     *
     * @param variable the site variable
     * @param value the value to set
     * @return this tag
     */
    public Tag setIdVariable(SiteVariable variable, SiteVariableValue value) {

        // Rejects values outside the variable's list, including any value for a variable declared
        // without values.
        if (!variable.isAllowed(value)) {
            throw new IllegalArgumentException("Value " + value + " is not allowed for variable " + variable);
        }
        return this;
    }


    public void send() {
        store(1);
    }


    public void store(int storeMultiplier) {
    }

}
