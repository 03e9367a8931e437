/*
 * Feeds accelerometer and compass data to native code, rotating axes to match the activity's
 * requested screen orientation. Native code switches sensors on or off and asks what exists
 * through query; enabling registers this object as listener, and onSensorChanged remaps each
 * reading and calls onAccelerometer or onCompass. Magnetic field events are combined with the
 * latest cached accelerometer reading, so they yield nothing until an accelerometer event has
 * arrived. listenerCount is shared by compass and accelerometer requests, keeping the
 * accelerometer registered while either still needs it.
 */
package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class ZPlatformActivitySensor implements SensorEventListener {

	protected static String logTag = "Z-System sensor";

	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	private Sensor magnetometer = null;
	private Sensor orientationSensor = null;
	private float[] lastAcceleration = null;		
	private boolean accelerometerRegistered = false;
	private int listenerCount = 0;

	/**
	 * Selects which of the two axis-remapping tables onSensorChanged applies.
	 */
	protected boolean portraitDevice = true;
	protected Activity activity = null;

	private float []orientation = new float[4];
	private float []tempVector = new float[3];
	private float []rotationMatrix = new float[16];
	private float []spareMatrix = new float[16];
	private int compassAccuracy = 0;
	private int accelAccuracy = 0;

	/**
	 * Sensors are looked up once; the orientation sensor is fetched only when no magnetometer
	 * exists, and a missing SensorManager leaves all of them null.
	 */
	public ZPlatformActivitySensor(Activity activity) {
		this.activity = activity;

		sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			if( accelerometer == null ) {
				Log.e(logTag, "Failed to retrieve AccelerometerSensor");
			}

			magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (magnetometer == null) {
				Log.i(logTag, "Failed to retrieve MagneticFieldSensor");
				orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				if (orientationSensor == null) {
					Log.e(logTag, "Failed to retrieve OrientationSensor");
				}
			}
		}
		else {
			Log.e(logTag, "Failed to retrieve SensorManager");
			
		}
	}
    
    public native boolean onAccelerometer(float x, float y, float z);
    public native boolean onCompass(float magnetic_degrees, float x, float y, float z, int accuracy);

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    switch(sensor.getType()) {
         case Sensor.TYPE_ACCELEROMETER:
             accelAccuracy = accuracy;
             break;
         case Sensor.TYPE_MAGNETIC_FIELD:
             compassAccuracy = accuracy;
             break;
	         default: 
             break;
	    }
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch(event.sensor.getType())
		{
		case Sensor.TYPE_ACCELEROMETER:
			// A copy is kept so later magnetic field events can combine it with their own values.
			lastAcceleration = event.values.clone();
			int requestedOrientation = activity.getRequestedOrientation();
			// Axes are rotated per requested orientation, e.g. a portrait device in landscape
			// sends (1, 2, 9.8) as (-2, 1, 9.8); requested orientations other than these four
			// produce no callback.
			if (portraitDevice) {
				switch(requestedOrientation)	{
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					onAccelerometer(-event.values[1], event.values[0], event.values[2]);
					break;

				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					onAccelerometer(event.values[0], event.values[1], event.values[2]);
					break;

				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
					onAccelerometer(event.values[1], -event.values[0], event.values[2]);
					break;

				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
					onAccelerometer(-event.values[0], -event.values[1], event.values[2]);
					break;
				}
			}
			else {
				switch(requestedOrientation)	{
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					onAccelerometer(event.values[0], event.values[1], event.values[2]);
					break;

				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					onAccelerometer(event.values[1], -event.values[0], event.values[2]);
					break;

				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
					onAccelerometer(-event.values[0], -event.values[1], event.values[2]);
					break;

				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
					onAccelerometer(-event.values[1], event.values[0], event.values[2]);
					break;
				}
			}
			break;
		case Sensor.TYPE_ORIENTATION:
			float heading_native = event.values[0];
			// Headings below 180 are negated and the rest shifted down by 180, so 90 becomes -90
			// and 270 becomes 90; the raw heading, half the pitch and double the roll go with it.
			float heading_adjusted = (event.values[0] < 180.0f) ? (-1.0f) * event.values[0] : event.values[0] - 180.0f;
			float pitch_native = 0.5f * event.values[1];
			float yaw_native = 2.0f * event.values[2];
			onCompass(heading_adjusted, heading_native, pitch_native, yaw_native, event.accuracy);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			// No rotation matrix can be built without an accelerometer reading, so the event is
			// dropped.
			if (lastAcceleration == null)
				break;

			float []tempAccel = new float[3];
			float []tempField = new float[3];
			tempAccel[0] = lastAcceleration[0];
			tempAccel[1] = lastAcceleration[1];
			tempAccel[2] = lastAcceleration[2];

			tempField[0] = event.values[0];
			tempField[1] = event.values[1];
			tempField[2] = event.values[2];
	        
			int orientation2 = activity.getRequestedOrientation();
			// Both vectors get the accelerometer's remapping, but unlisted orientations leave the
			// axes unchanged rather than skipping the event; e.g. landscape on a portrait device
			// turns (x, y) into (-y, x).
			if (portraitDevice) {
				switch(orientation2)	{
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					tempAccel[1] = tempAccel[0];
					tempField[1] = tempField[0];
					tempAccel[0] = -lastAcceleration[1];
					tempField[0] = -event.values[1];
					break;
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
					tempAccel[1] = -tempAccel[0];
					tempField[1] = -tempField[0];
					tempAccel[0] = lastAcceleration[1];
					tempField[0] = event.values[1];
					break;

				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
					tempAccel[0] = -tempAccel[0];
					tempField[0] = -tempField[0];
					tempAccel[1] = -tempAccel[1];
					tempField[1] = -tempField[1];
					break;
				}
			}
			else {
				switch(orientation2)	{
				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					tempAccel[1] = -tempAccel[0];
					tempField[1] = -tempField[0];
					tempAccel[0] = lastAcceleration[1];
					tempField[0] = event.values[1];
					break;

				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
					tempAccel[0] = -tempAccel[0];
					tempField[0] = -tempField[0];
					tempAccel[1] = -tempAccel[1];
					tempField[1] = -tempField[1];
					break;
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
					tempAccel[1] = tempAccel[0];
					tempField[1] = tempField[0];
					tempAccel[0] = -lastAcceleration[1];
					tempField[0] = -event.values[1];
					break;
				}
			}

			// getRotationMatrix returns false when the vectors give no rotation, such as in free
			// fall, and then no compass update is sent.
			if (SensorManager.getRotationMatrix(rotationMatrix, null, tempAccel, tempField)) {
			    SensorManager.getOrientation(rotationMatrix, orientation);
	
			    float azimuth = (float) Math.toDegrees(orientation[0]);
			    // Azimuth in -180..180 degrees is wrapped to 0..360, e.g. -90 becomes 270; pitch
			    // is sign-flipped.
			    float heading = (azimuth < 0.0f) ? 360.0f + azimuth : azimuth;
			    float rawAzimuth = azimuth;
			    float pitch = (float) -Math.toDegrees(orientation[1]);
			    float roll = (float) Math.toDegrees(orientation[2]);
	
			    onCompass(heading, rawAzimuth, pitch, roll, compassAccuracy);
			}
			break;

			default:
				break;		
		}
	}

	/**
	 * id 1 turns the compass on (op > 0) or off, 2 does the same for the accelerometer, 3 reports
	 * whether accelerometer and magnetometer both exist and 4 whether the accelerometer exists.
	 * Returns 1.0 on success or presence, otherwise 0.0, including for unknown ids.
	 */
	public float query(int id, int op) {
		float result = 0.0f;

		switch (id)	{
		case 1:
			// Compass support
			if (sensorManager == null) {
				Log.e(logTag, "Failed to register Compass Listener since SensorManager is null");
				return(result);
			}
			if(op > 0) 
			{
				if (magnetometer != null) {
					// Counts as an accelerometer user since heading needs accelerometer data:
					// accelerometer on (count 1), compass on (2), compass off (1) keeps the
					// accelerometer registered.
					++listenerCount;
					if(sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME))
					{
						if (accelerometerRegistered == false) {
							accelerometerRegistered = true;
							if(!sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
								Log.e(logTag, "Failed to register Accelerometer Listener");
								return(result);
							}
						}
					}
					else {
						Log.e(logTag, "Failed to register MagneticField Listener");
						return(result);
					}
				}
				else if (orientationSensor != null) {
					if(!sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME)) {
						Log.e(logTag, "Failed to register Orientation Listener");
						return(result);
					}
				}
			}
			else {
				if (magnetometer != null) {
					--listenerCount;
					// The accelerometer is unregistered only once no compass or accelerometer
					// request remains.
					if (listenerCount <= 0) {
						accelerometerRegistered = false;
						sensorManager.unregisterListener(this, accelerometer);
					}
					sensorManager.unregisterListener(this, magnetometer);
				}
				else if (orientationSensor != null) {
					sensorManager.unregisterListener(this, orientationSensor);
				}
			}
			// Also reached when neither compass sensor exists, with nothing registered.
			result = 1.0f;
			break;

		case 2:
			// Accelerometer support
			if (sensorManager == null) {
				Log.e(logTag, "Failed to register Accelerometer Listener since SensorManager is null");
				return(result);
			}
			if(op > 0) {
				// enable sensor
				++listenerCount;
				if (accelerometerRegistered == false) {
					accelerometerRegistered = true;
					if(!sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
						Log.e(logTag, "Failed to register Accelerometer Listener");
						return(result);
					}
				}
			}
			else {
				// disable sensor
				--listenerCount;
				if (listenerCount <= 0) {
					accelerometerRegistered = false;
					sensorManager.unregisterListener(this, accelerometer);
				}
			}
			result = 1.0f;
			break;

		case 3:
			// Compass support
			if(accelerometer != null	&& magnetometer != null	)
				result = 1.0f;
			break;

		case 4:
			// Accelerometer support
			if(accelerometer != null) 
				result = 1.0f;
			break;

		default:
			break;
		}
		
		return result;
	}

}
