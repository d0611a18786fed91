/*
 * Turns proximity sensor readings into a SettableInput that goes active only after the sensor has
 * reported "near" for 800 ms without a "far" reading, and drops at once on "far". register() and
 * unregister() attach this listener to the system sensor service. onSensorChanged schedules or
 * cancels a delayed Runnable on a Handler, and that Runnable is the only code that sets the input
 * active. On a device without a proximity sensor no listener is registered, so the input is never
 * set active.
 */
package de.meldalio.tpd.vvm.audio.proximity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import de.meldalio.tpd.vvm.audio.Audio;
import de.meldalio.tpd.vvm.commons.gates.SettableInput;

public class ProximitySensorInput implements SensorEventListener
{
	private final SensorManager sensorManager;
	private final SettableInput proximityCloseInput = new SettableInput();
	private final Sensor proximitySensor;
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * this object, and that thread must have one.
	 */
	private final Handler handler;
	private final Runnable delayedActivateRunnable;

	public ProximitySensorInput(Context context)
	{
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		handler = new Handler();
		delayedActivateRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// sensor has stayed "near ear" for the whole delay
				proximityCloseInput.setActive(true);
			}
		};
	}

	public void register()
	{
		if (isProximitySensorAvailable())
		{
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
			Audio.d("Proximity listener registered");
		}
		else
		{
			Audio.d("Proximity listener not registered as sensor is not available");
		}
	}

	public void unregister()
	{
		if (isProximitySensorAvailable())
		{
			sensorManager.unregisterListener(this);
			// Dropping any pending activation and clearing the input stops a stale "near" reading
			// from switching the input on after the listener has been removed.
			handler.removeCallbacks(delayedActivateRunnable);
			proximityCloseInput.setActive(false);
			Audio.d("Proximity listener unregistered");
		}
		else
		{
			Audio.d("Proximity listener not unregistered as sensor is not available");
		}
	}

	public SettableInput getCloseProximityInput()
	{
		return proximityCloseInput;
	}

	public boolean isProximitySensorAvailable()
	{
		return proximitySensor != null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor == proximitySensor)
		{
			float distanceInCm = event.values[0];
			// A distance below the sensor's maximum range counts as near; the maximum is far.
			boolean isNear = distanceInCm < proximitySensor.getMaximumRange();
			Audio.v("NEAR EAR: " + isNear);
			if (isNear)
			{
				// Each near reading posts another callback, so several may be pending at once. The
				// input turns active 800 ms after a near reading unless a far reading first
				// removes every pending callback.
				handler.postDelayed(delayedActivateRunnable, 800);
			}
			else
			{
				handler.removeCallbacks(delayedActivateRunnable);
				proximityCloseInput.setActive(false);
			}
		}
	}
}
