/*
 * Reports whether an activity is being recreated for a configuration change, answering false
 * before Honeycomb, where the platform call is unavailable.
 */
package de.meldalio.tpd.vvm.audio;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

public final class DeviceUtils 
{
	private DeviceUtils() {}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static boolean isChangingConfigurations(FragmentActivity activity)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
		{
			return false;
		}

		return activity.isChangingConfigurations();
	}
}
