package com.galtebex.asxi.airshowlib.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.galtebex.asxi.airshowlib.MainActivity;
import com.galtebex.asxi.airshowlib.MainApp;
import com.galtebex.asxi.airshowlib.util.Log;

/**
 * Builds a 4x4 rotation matrix for panorama mode. It uses the rotation-vector sensor when one
 * exists; otherwise it combines a magnetic-field sensor with a gravity or accelerometer sensor.
 */
public class AirshowSensorEventListener implements SensorEventListener 
{
	private static final String TAG = "AirshowSensorEventListener";

	private SensorManager m_SensorManager = null;
	// magnetic compass sensor
	private Sensor m_HeadingSensor = null;
	// gravity or accelerometer sensor
	private Sensor m_GravitySensor = null;
	// rotation vector sensor
	private Sensor m_RotationVectorSensor = null;
	
	/**
	 * Captured once in initialize; later display rotations do not change the remapping.
	 */
	private int m_nDefaultDeviceRotation = -1;
	private float[] m_Gravity = null;
	private float[] m_Heading = null;
	private float[] m_RotationVector = new float[4];
	private float[] m_LastGravity = new float[3];
	private float[] m_LastHeading = new float[3];
	private float[] m_RotationMatrix = new float[16];
	private float[] m_TempInclinationMatrix = new float[16];
	private float[] m_TempRotationMatrix = new float[16];
	
	// Independent alpha used for heading and gravity values
	// used in low pass algorithm for filtering sudden
	// spikes in values.  Defaults of 0.70 may be too frenetic
	// for heading and may require down tuning.  Hence the separate
	// values for each.
	private float m_fGravityAlpha = 0.70f; 
	/**
	 * The filter step is alpha * d * |d|^(exponent-1), where d is the change from the last value.
	 * Small changes are damped, and any change past the crossover |d| = sqrt(1/alpha) is applied
	 * in full. For gravity, that crossover is about 1.2.
	 */
	private int m_nGravityExponent = 3;
	/**
	 * With exponent 3, the heading crossover is sqrt(1/0.05), about 4.5. For example, d = 2 moves
	 * by 0.05*2*4 = 0.4, and d = 10 moves the full 10.
	 */
	private float m_fHeadingAlpha = 0.05f;
	private int m_nHeadingExponent = 3;

	public boolean initialize(Context context) 
	{
		// Returns false when MainApp has no activity, because the default display rotation comes
		// from it.
		if (MainApp.getActivity() == null) {			
			Log.w(TAG, "Windowed mode, panorama mode disabled");
			return false;
		}
		
		m_nDefaultDeviceRotation = ((WindowManager) MainApp.getActivity().
			getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		m_SensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		// attempt to use the rotation vector sensor on first preference
		if (m_SensorManager.getSensorList(Sensor.TYPE_ROTATION_VECTOR).size() != 0) {		
			Log.d(TAG, "Sensor of TYPE_ROTATION_VECTOR is available.");
			m_RotationVectorSensor = 
				m_SensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
		// check availability of magnetic field sensor 
		else if (m_SensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() != 0) {			
			
			// check availability of gravity sensor.
			// note, if gravity sensor, not available, 
			// attempt to use accelerometer instead as gravity doesn't differ that much
			if (m_SensorManager.getSensorList(Sensor.TYPE_GRAVITY).size() == 0) {
				
				// check availability of accelerometer sensor.  if not
				// available, panoramic mode isn't possible.
				if (m_SensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() == 0) {			
					Log.d(TAG, "No sensor of TYPE_ACCELEROMETER available.  Panorama mode will not be available.");
					return false;
				}
				else {
					m_GravitySensor = 
						m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);				
				}	
			}
			else {
				m_GravitySensor = 
					m_SensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			}
			
			Log.d(TAG, "Sensor of TYPE_MAGNETIC_FIELD is available.");
			m_HeadingSensor = 
				m_SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}
		else {
			Log.d(TAG, "No sensor of TYPE_MAGNETIC_FIELD available.  Panorama mode will not be available.");
			return false;
		}
	
		return true;
	}
	
	public void start() 
	{
		// Paired with stop(), which passes true again; call start and stop in matching pairs.
		MainActivity.listenForOrientationEvents(false);
		
		// Only one sensor path is registered. If initialize found no usable sensors, nothing is
		// registered.
		if (m_RotationVectorSensor != null) {
			m_SensorManager.registerListener(this, m_RotationVectorSensor, 
				SensorManager.SENSOR_DELAY_GAME);
		}
		else if (m_GravitySensor != null && m_HeadingSensor != null) {
			m_SensorManager.registerListener(this, m_GravitySensor, 
				SensorManager.SENSOR_DELAY_GAME);
			m_SensorManager.registerListener(this, m_HeadingSensor, 
				SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() 
	{
		MainActivity.listenForOrientationEvents(true);
		// Removes this listener from every sensor registered in start().
		m_SensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{		
	}

	@Override
	public void onSensorChanged(
		SensorEvent event) 
	{
		// m_RotationMatrix is the lock for all shared fields. It must never be reassigned, or
		// readers and this method would lock different objects.
		synchronized(m_RotationMatrix) {			
			if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
				// Store the rotation vector for later to potentially augment the 
				// Heading and Gravity vectors 
				m_RotationVector = event.values;

				SensorManager.getRotationMatrixFromVector(m_TempRotationMatrix,	m_RotationVector);
 
				// Perform only one world coordinate remapping
				// This is a simplified case of the 'else' block below
				//
				// **Note** Proper adjustment will be necessary for
				//          all combinations of device and sensor. 
				if (m_nDefaultDeviceRotation == Surface.ROTATION_0 ) 
				{	
					SensorManager.remapCoordinateSystem(
						m_TempRotationMatrix, SensorManager.AXIS_X,	SensorManager.AXIS_Y, m_RotationMatrix);
				}
				else if (m_nDefaultDeviceRotation == Surface.ROTATION_90 )
				{
					SensorManager.remapCoordinateSystem(
						m_TempRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,  m_RotationMatrix);
				}
				else if (m_nDefaultDeviceRotation	 == Surface.ROTATION_270)
				{
					SensorManager.remapCoordinateSystem(
						m_TempRotationMatrix, SensorManager.AXIS_MINUS_Y,	SensorManager.AXIS_X, m_RotationMatrix);
				}
			}
			else {		
				// for the heading angle data.
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					// The first sample filters against zeros. Components beyond the crossover
					// therefore jump straight to the raw reading.
					if (m_Heading == null) {
						m_Heading = new float[3];
					}
					for (int i = 0; i < 3; i ++) {
						// save current heading as last heading
						m_LastHeading[i] = m_Heading[i];
						float val = event.values[i] - m_LastHeading[i];
						float newVal = m_fHeadingAlpha * val;
						for (int n = 1; n < m_nHeadingExponent; n ++) {
							newVal *= Math.abs(val);							
						}
						// If the damped step would exceed the raw change in either direction, the
						// raw change is used. This lets large jumps through undamped.
						val = (newVal > Math.abs(val)) ?  val : 
								(newVal < -Math.abs(val)) ?  val : newVal;
						
						m_Heading[i] = m_LastHeading[i] + val;
					}
				}
				if (event.sensor.getType() == Sensor.TYPE_GRAVITY || 
					event.sensor.getType() ==Sensor.TYPE_ACCELEROMETER) {
					if (m_Gravity == null) {
						m_Gravity = new float[3];
					}
					for (int i = 0; i < 3; i ++) {	
						// save current gravity as last gravity
						m_LastGravity[i] = m_Gravity[i];		
						float val = event.values[i] - m_LastGravity[i];
						float newVal = m_fGravityAlpha * val;
						for (int n = 1; n < m_nGravityExponent; n ++) {
							newVal *= Math.abs(val);							
						}
						val = (newVal > Math.abs(val)) ?  val : 
								(newVal < -Math.abs(val)) ?  val : newVal;
						m_Gravity[i] = m_LastGravity[i] + val;
					}
				}

				// A matrix is only produced once both the gravity and heading vectors have had at
				// least one sample.
				if (m_Gravity != null && m_Heading != null) {

					// this function gives the inclination and rotation matrix of the controller
					// in the device's coordinate system using the gravity data and heading data
					SensorManager.getRotationMatrix(m_TempRotationMatrix, m_TempInclinationMatrix, m_Gravity, m_Heading);
					// providing the world coordinate system based on the rotation of the device
					if (m_nDefaultDeviceRotation == Surface.ROTATION_0 ) {	
						SensorManager.remapCoordinateSystem(m_TempRotationMatrix, 
							SensorManager.AXIS_X, SensorManager.AXIS_Y, m_RotationMatrix);
					}
					else if (m_nDefaultDeviceRotation == Surface.ROTATION_90 ) {
						SensorManager.remapCoordinateSystem(m_TempRotationMatrix, 
							SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,  m_RotationMatrix);
					}
					else if (m_nDefaultDeviceRotation	 == Surface.ROTATION_270) {
						SensorManager.remapCoordinateSystem(m_TempRotationMatrix, 
							SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,  m_RotationMatrix);
					}
				}
			}		
		}		
	}	
	
	// getHeading()
	// Return the Heading vector calculated from raw sensor data if the rotation
	// vector sensor hasn't be used.
	public float[] getHeading()
	{
		float[] values = null;
		
		synchronized(m_RotationMatrix) {
			// Returns the live array that later sensor events keep changing, not a copy. It is
			// null until the first magnetic-field event.
			values = m_Heading;
		}
		
		return values;
	}
		
	// getGravity()
	// Return the gravity vector from raw sensor data if the rotation vector
	// sensor hasn't been used
	public float[] getGravity()
	{
		float[] values = null;
		
		synchronized(m_RotationMatrix) {
			// Returns the live array, not a copy. It is null until the first gravity or
			// accelerometer event.
			values = m_Gravity;
		}
		
		return values;
	}

	// getRotationMatrix()
	// Get the Rotation Matrix resulting from calculating the Heading
	// and Gravity vectors from raw sensor data, or for newer devices with
	// a rotation vector sensor, the returned matrix is the rotation from
	// a rotation vector calculation
	public float[] getRotationMatrix()
	{
		float[] matrix = null;
		
		synchronized(m_RotationMatrix) {
			// Callers get the same array onSensorChanged writes into. The lock covers only
			// fetching the reference.
			matrix = m_RotationMatrix;
		}
		
		return matrix;
	}	
	
	// getHeadingAdjustment()
	// Since this is for AirShow, the heading we want is with respect
	// to the due North plane parallel to the plane of travel of the device.
	// Magnetic north may deviate by some number of degrees.  Use this
	// function to provide additional heading adjustments to be applied
	// to the Heading vector.
	public float getHeadingAdjustment()
	{
	
		return -999.0f;
		
	}
}
