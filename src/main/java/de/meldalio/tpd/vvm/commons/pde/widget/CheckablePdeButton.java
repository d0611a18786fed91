package de.meldalio.tpd.vvm.commons.pde.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import de.meldalio.tpd.vvm.commons.pde.TeleFontUtils;

/**
 * An on/off switch in the Tele font; a tap goes to the screen's click handler, which toggles it.
 */
public class CheckablePdeButton extends CheckBox {

  public CheckablePdeButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    TeleFontUtils.applyTeleGroteskNor(context, this);
  }

  @Override
  public boolean performClick() {
    // the click listener decides: a plain CheckBox would toggle before it runs
    return callOnClick();
  }
}
