/*
 * Stand-in for the maker's PDE UI library (not served anywhere): the Tele Grotesk faces, loaded
 * from the app's assets where it ships them, else the platform's default in that weight.
 */
package de.meldalio.pde.codelibrary.ui.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class PDEFontHelpers {

    private static final Map<String, PDETypeface> sTypefaces = new HashMap<String, PDETypeface>();

    private PDEFontHelpers() {
    }

    public static PDETypeface getTeleGroteskNormal(Context context) {
        return get(context, "fonts/tele_grotesk_nor.ttf", Typeface.NORMAL);
    }

    public static PDETypeface getTeleGroteskHalbFett(Context context) {
        return get(context, "fonts/tele_grotesk_hal.ttf", Typeface.BOLD);
    }

    public static PDETypeface getTeleGroteskIconFont(Context context) {
        return get(context, "fonts/tele_icon_font.ttf", Typeface.NORMAL);
    }

    private static synchronized PDETypeface get(Context context, String asset, int style) {
        PDETypeface typeface = sTypefaces.get(asset);
        if (typeface == null) {
            Typeface face;
            try {
                face = Typeface.createFromAsset(context.getAssets(), asset);
            } catch (RuntimeException e) {
                face = Typeface.defaultFromStyle(style);
            }
            typeface = new PDETypeface(face);
            sTypefaces.put(asset, typeface);
        }
        return typeface;
    }
}
