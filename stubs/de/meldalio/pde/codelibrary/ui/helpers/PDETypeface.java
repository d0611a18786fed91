/*
 * Stand-in for the maker's PDE UI library (not served anywhere): a named typeface.
 */
package de.meldalio.pde.codelibrary.ui.helpers;

import android.graphics.Typeface;

public final class PDETypeface {

    private final Typeface mTypeface;

    PDETypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
