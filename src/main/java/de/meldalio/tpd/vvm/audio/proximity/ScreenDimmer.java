/*
 * Shows a full-screen dialog when the gate output turns true and dismisses it when the output
 * turns false, so the dialog covers the screen while dimming applies.
 */
package de.meldalio.tpd.vvm.audio.proximity;

import android.content.Context;
import android.view.WindowManager;

import de.meldalio.tpd.vvm.commons.gates.ChangeObserver;

import timber.log.Timber;

public class ScreenDimmer implements ChangeObserver
{
	private final FullScreenDisableDialog dimScreen;

	public ScreenDimmer(Context context)
	{
		dimScreen = FullScreenDisableDialog.create(context);
	}

	@Override
	public void onOutputChanged(boolean shouldDimScreen)
	{
		setScreenDimmed(shouldDimScreen);
	}

	private void setScreenDimmed(boolean dim)
	{
		try
		{
			if (dim)
			{
				dimScreen.show();
			}
			else
			{
				dimScreen.dismiss();
			}
		}
		catch (WindowManager.BadTokenException | IllegalArgumentException ex)
		{
			Timber.w("Window/activity does not exist already", ex);
		}
	}
}
