package de.meldalio.tpd.vvm.commons.pde;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public final class ActionBarSetup {

  private ActionBarSetup() {
  }

  /**
   * Sets up the entire action bar container to automatically ensure the title to be using
   * the PDE font.
   *
   * @param activity The activity to use the new font mechanism
   */
  public static void setActionBarFontUpdateMechanism(final Activity activity) {
    // Any failure is caught and only logged. If the id is not found, findViewById returns null and
    // the resulting exception ends up here.
    try {
      final View container = activity.findViewById(getIdentifier(activity, "action_bar_container"));
      // The listener is never removed. It reapplies the font on every layout pass, so a title that
      // is set or replaced later gets the font too.
      container
          .getViewTreeObserver()
          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              setActionBarTitleFont(activity, container);
            }
          });
    } catch (Exception e) {
      Log.w("ActionBarSetup", "ActionBar container for " + activity + " cannot be set up!", e);
    }
  }

  /**
   * Uses the given context to get the widget of the action bar title
   * and uses the PDE font helper to set the respective font.
   * This method throws no exceptions.
   *
   * @param context   The context to get resources from
   * @param container The action bar container layout
   */
  private static void setActionBarTitleFont(Context context, View container) {
    try {
      final int titleId = getIdentifier(context, "action_bar_title");
      // The title view can be absent, for example before a title is shown, so null is skipped.
      TextView title = (TextView) container.findViewById(titleId);
      if (title != null) {
        TeleFontUtils.applyTeleGroteskNor(context, title);
      }
    } catch (Exception e) {
      Log.w("ActionBarSetup", "ActionBar title widget cannot be styled!", e);
    }
  }

  /**
   * Creates the integer identifier for an resource on theme-scope (@android:id/...)
   *
   * @param context The context to resolve the resource
   * @param id      id of resource to use
   * @return resolved integer id of the requested resource
   */
  private static int getIdentifier(Context context, String id) {
    // From API 14 the action bar ids are looked up in the framework "android" package; below that,
    // in the app's own package.
    final String packageName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "android" : context.getPackageName();
    // Returns 0 when no resource with this name exists.
    return context.getResources().getIdentifier(id, "id", packageName);
  }
}
