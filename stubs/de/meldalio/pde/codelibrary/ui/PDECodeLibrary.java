/*
 * Stand-in for the maker's PDE UI library (not served anywhere): only the members that the app
 * calls. The library keeps the application context for its helpers.
 */
package de.meldalio.pde.codelibrary.ui;

import android.content.Context;

public final class PDECodeLibrary {

    private static final PDECodeLibrary INSTANCE = new PDECodeLibrary();

    private Context mContext;

    private PDECodeLibrary() {
    }

    public static PDECodeLibrary getInstance() {
        return INSTANCE;
    }

    public void libraryInit(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void libraryDeinit() {
        mContext = null;
    }
}
