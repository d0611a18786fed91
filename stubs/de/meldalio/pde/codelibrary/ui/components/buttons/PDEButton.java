/*
 * Stand-in for the maker's PDE UI library (not served anywhere): a button with an icon above its
 * label.
 */
package de.meldalio.pde.codelibrary.ui.components.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import de.meldalio.pde.codelibrary.ui.helpers.PDEFontHelpers;

public class PDEButton extends Button {

    public PDEButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTypeface(PDEFontHelpers.getTeleGroteskNormal(context).getTypeface());
    }

    public void setIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}
