/*
 * Tells whether the device has a significant-motion sensor; it also gives false when the sensor
 * service is missing.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SigMotionHelper
{
	public static boolean isSupported(Context context)
	{
		SensorManager sm = (SensorManager) ServiceLocator.getService(context, Context.SENSOR_SERVICE, "SMH", "sup");
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null;
	}
}
