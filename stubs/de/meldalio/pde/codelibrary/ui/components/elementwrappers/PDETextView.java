/*
 * Stand-in for the maker's PDE UI library (not served anywhere): a TextView in the PDE font.
 */
package de.meldalio.pde.codelibrary.ui.components.elementwrappers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import de.meldalio.pde.codelibrary.ui.helpers.PDEFontHelpers;

public class PDETextView extends TextView {

    public PDETextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(PDEFontHelpers.getTeleGroteskNormal(context).getTypeface());
    }
}
