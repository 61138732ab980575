/*
 * Estimates device orientation by seeding a quaternion from accelerometer and magnetometer
 * readings and then integrating gyroscope rates into it. Every sensor event goes through
 * sensorEventListener. Accelerometer samples recompute the seed angles and reset qGyroscope.
 * Magnetic samples are only stored. Gyroscope samples advance qGyroscope and refresh the angles
 * read by getX, getY and getZ. Once a seed succeeds, the accelerometer and magnetometer are
 * unregistered, so only the gyroscope drives the estimate until stop() and start() seed again. The
 * listener is called with no arguments after each event, so it must pull values through the
 * getters.
 */
package com.taldarel.lyfieview.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Arrays;

import org.apache.commons.math3.complex.Quaternion;

public class RotationProvider {
    private static final String TAG = RotationProvider.class.getSimpleName();

    /**
     * Rates at or below this magnitude give no usable axis, so such a sample is integrated without
     * normalizing.
     */
    private static final float EPSILON = 0.000000001f;
    /**
     * SensorEvent timestamps are in nanoseconds; this turns their difference into seconds for dT.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    private SensorManager mSensorManager;
    private Sensor mSensorGyro;
    private Sensor mSensorMag;
    private Sensor mSensorAcc;

    /**
     * Holds the latest gyroscope rates in rad/s, but getRotationVectorFromGyro overwrites them in
     * place with the unit rotation axis.
     */
    protected float[] vGyroscope = new float[3];
    /**
     * Current orientation estimate: reset from the accel/mag angles on each accelerometer event,
     * then multiplied by each gyroscope delta.
     */
    private Quaternion qGyroscope;
    private Quaternion qGyroscopeDelta;

    private float[] vOrientation = new float[3];
    /**
     * Quaternion in the x, y, z, w order that SensorManager.getRotationMatrixFromVector reads.
     */
    private float[] qvOrientation = new float[4];

    private float[] vMagnetic = new float[3];
    private boolean isOrientationValidAccelMag = false;
    private float[] vAcceleration = new float[3];
    private float[] rmOrientationAccelMag = new float[9];
    private float[] vOrientationAccelMag = new float[3];

    private float[] rmGyroscope = new float[9];

    private long timeStampGyroscope = 0;
    private long timeStampGyroscopeOld = 0;
    private double[] deltaVGyroscope = new double[4];
    private float dT = 0.0f;

    /**
     * Last azimuth, pitch and roll in radians, written only by gyroscope integration, so they stay
     * 0 until the first step after seeding.
     */
    private float x,y,z;

    @Nullable
    private OnRotationListener onRotationListener = null;
    final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, vAcceleration, 0, vGyroscope.length);
                calculateOrientationAccelMag();
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, vMagnetic, 0, vGyroscope.length);
            }

            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE){
                System.arraycopy(event.values, 0, vGyroscope, 0, vGyroscope.length);
                timeStampGyroscope = event.timestamp;
                onGyroscopeChanged();
            }
            // Runs for every event of the three types, including magnetic ones that change no
            // output.
            if(onRotationListener != null) {
                onRotationListener.onRotation();
            }
        }
    };

    public RotationProvider(SensorManager sensorManager) {
        mSensorManager = sensorManager;
    }

    public void setOnRotationListener(@Nullable OnRotationListener onRotationListener) {
        this.onRotationListener = onRotationListener;
    }

    public interface OnRotationListener {
        void onRotation();
    }

    public void start() {
        registerSensor();
    }

    public void stop() {
        unregisterSensor();
        // The next start() seeds again, and its first gyro sample only records the time.
        isOrientationValidAccelMag = false;
        timeStampGyroscopeOld = 0;
    }

    //vOrientation[0] is Yaw around -Z axis
    //vOrientation[1] is Pitch around -X axis
    //vOrientation[2] is Roll around Y axis
    public float[] getOrientation() {
        // Needs qGyroscope to be non-null, which first happens on an accelerometer event. The
        // returned array is the shared field, overwritten by every later call.
        qvOrientation[0] = (float) qGyroscope.getVectorPart()[0];
        qvOrientation[1] = (float) qGyroscope.getVectorPart()[1];
        qvOrientation[2] = (float) qGyroscope.getVectorPart()[2];
        qvOrientation[3] = (float) qGyroscope.getScalarPart();

        SensorManager.getRotationMatrixFromVector(rmGyroscope, qvOrientation);
        SensorManager.getOrientation(rmGyroscope, vOrientation);
        return vOrientation;
    }

    public float getX(){
        return x;
    }

    public float getY(){
        return y;
    }

    public float getZ(){
        return z;
    }

    private void registerSensor() {
        mSensorGyro = mSensorManager
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mSensorMag = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorAcc = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A missing sensor is only logged: without a gyroscope nothing is integrated, and without
        // an accelerometer the seed is never computed.
        if (mSensorGyro != null) {
            mSensorManager.registerListener(sensorEventListener,
                    mSensorGyro, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            Log.i(TAG, "mSensor no Gyro!");
        }

        if (mSensorAcc != null) {
            mSensorManager.registerListener(sensorEventListener,
                    mSensorAcc, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            Log.i(TAG, "mSensor no Acc!");
        }

        if (mSensorMag != null) {
            mSensorManager.registerListener(sensorEventListener,
                    mSensorMag, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            Log.i(TAG, "mSensor no Mag!");
        }

    }

    private void unregisterSensor() {
        // Removes the listener from every sensor it is still registered on, including accel and
        // mag if no seed has succeeded yet.
        mSensorManager.unregisterListener(sensorEventListener);
    }

    /**
     * Turns the current rate sample into a delta rotation over dT and right-multiplies it onto
     * qGyroscope, so the step is applied in the device frame. It relies on onGyroscopeChanged
     * having set dT and on vGyroscope still holding raw rates.
     */
    private void getRotationVectorFromGyro() {

        // Calculate the angular speed of the sample
        float omegaMagnitude = (float) Math.sqrt(Math.pow(vGyroscope[0],2) + Math.pow(vGyroscope[1],2) + Math.pow(vGyroscope[2],2));

        // Normalize the rotation vector if it's big enough to get the axis
        if(omegaMagnitude > EPSILON) {
            vGyroscope[0] /= omegaMagnitude;
            vGyroscope[1] /= omegaMagnitude;
            vGyroscope[2] /= omegaMagnitude;
        }

        // Integrate around this axis with the angular speed by the timestep
        // in order to get a delta rotation from this sample over the timestep
        // We will convert this axis-angle representation of the delta rotation
        // into a quaternion before turning it into the rotation matrix.
        float thetaOverTwo = omegaMagnitude * dT / 2.0f;
        // Example: rates (0, 0, 2) rad/s with dT 0.01 s give magnitude 2, axis (0, 0, 1) and
        // thetaOverTwo 0.01, so the delta is about w 0.99995, z 0.0099998, a 0.02 rad turn about
        // z.
        float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
        float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);

        deltaVGyroscope[0] = sinThetaOverTwo * vGyroscope[0];
        deltaVGyroscope[1] = sinThetaOverTwo * vGyroscope[1];
        deltaVGyroscope[2] = sinThetaOverTwo * vGyroscope[2];
        deltaVGyroscope[3] = cosThetaOverTwo;

        // Commons Math takes the scalar first, so index 3 is passed as w and indexes 0 to 2 as the
        // vector part.
        qGyroscopeDelta = new Quaternion(deltaVGyroscope[3],Arrays.copyOfRange(deltaVGyroscope,0,3));

        // Move current gyro orientation
        qGyroscope = qGyroscope.multiply(qGyroscopeDelta);

    }

    private void onGyroscopeChanged() {
        // Gyroscope samples are dropped until an accel/mag seed has succeeded, so integration
        // never starts from unseeded angles.
        if (!isOrientationValidAccelMag) {
            Log.i(TAG, "onGyroscopeChanged isOrientationValidAccelMag:" + isOrientationValidAccelMag);
        } else {
            // Example: timestamps 2,000,000,000 and 2,005,000,000 ns give dT 0.005 s.
            if (timeStampGyroscopeOld != 0) {
                dT = (timeStampGyroscope - timeStampGyroscopeOld) * NS2S;
                getRotationVectorFromGyro();
                float[] orientation = getOrientation();
                x = orientation[0];
                y = orientation[1];
                z = orientation[2];
            }
            timeStampGyroscopeOld = timeStampGyroscope;
        }
    }

    private void calculateOrientationAccelMag() {
        //AccelerometerMagnetometer only
        boolean success = SensorManager.getRotationMatrix(
                rmOrientationAccelMag, null, vAcceleration, vMagnetic);
        // getRotationMatrix returns false when the two vectors cannot give a matrix; the previous
        // vOrientationAccelMag angles are then reused below.
        if (success) {
            SensorManager.getOrientation(rmOrientationAccelMag, vOrientationAccelMag);
            // After the first success accel and mag are unregistered below, so the seed is
            // normally taken once per start().
            isOrientationValidAccelMag = true;
            Log.i(TAG, "onSensorChanged calculateOrientationAccelMag isOrientationValidAccelMag:" + isOrientationValidAccelMag);
        }

        // Runs even after a failed matrix, so qGyroscope is reset from the last good angles, or
        // from all-zero angles (the identity) before any success.
        getRotationVectorFromAccelMag();
        if (isOrientationValidAccelMag) {
            mSensorManager.unregisterListener(sensorEventListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            mSensorManager.unregisterListener(sensorEventListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        }
    }

    // vOrientationAccelMag[0] is Yaw around -Z axis
    // vOrientationAccelMag[1] is Pitch around -X axis
    // vOrientationAccelMag[2] is Roll around Y axis
    private void getRotationVectorFromAccelMag() {

        // Builds a quaternion from azimuth, negated pitch and roll with the half-angle product
        // formula; all three at 0 give w 1 and x, y, z 0.
        double c1 = Math.cos(vOrientationAccelMag[0]/2.0f);
        double s1 = Math.sin(vOrientationAccelMag[0]/2.0f);
        double c2 = Math.cos(-vOrientationAccelMag[1]/2.0f);
        double s2 = Math.sin(-vOrientationAccelMag[1]/2.0f);
        double c3 = Math.cos(vOrientationAccelMag[2]/2.0f);
        double s3 = Math.sin(vOrientationAccelMag[2]/2.0f);

        // These locals shadow the x, y, z fields, which this method leaves unchanged.
        double w = c1 * c2 * c3 - s1 * s2 * s3;
        double x = c1 * c2 * s3 + s1 * s2 * c3;
        double y = s1 * c2 * c3 + c1 * s2 * s3;
        double z = c1 * s2 * c3 - s1 * c2 * s3;

        // The vector slots are filled as z, x, y, which reorders the computed components onto the
        // quaternion's i, j and k axes.
        qGyroscope = new Quaternion(w, z, x, y);
    }
}
