package de.meldalio.tpd.vvm.audio.proximity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A black dialog over the whole screen that takes every touch, shown while the phone is at the
 * ear.
 */
public class FullScreenDisableDialog extends Dialog {

    private FullScreenDisableDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
        setContentView(new View(context));
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = 0f;
        window.setAttributes(params);
    }

    public static FullScreenDisableDialog create(Context context) {
        return new FullScreenDisableDialog(context);
    }
}
