/*
 * Sets the Tele Grotesk normal typeface, taken from the PDE font helpers, on text views.
 */
package de.meldalio.tpd.vvm.commons.pde;

import android.content.Context;
import android.widget.TextView;

import de.meldalio.pde.codelibrary.ui.helpers.PDEFontHelpers;
import de.meldalio.pde.codelibrary.ui.helpers.PDETypeface;

public class TeleFontUtils {

  public static void applyTeleGroteskNor(Context context, TextView... textViews) {
    applyPdeFont(PDEFontHelpers.getTeleGroteskNormal(context), textViews);
  }

  private static void applyPdeFont(PDETypeface pdeTypeface, TextView... textViews) {
    // Each view gets the same Typeface; passing no views does nothing, and a null element throws a
    // NullPointerException.
    for (TextView textView : textViews) {
      textView.setTypeface(pdeTypeface.getTypeface());
    }
  }

}
