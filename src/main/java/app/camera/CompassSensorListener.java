/*
 * Turns accelerometer and magnetometer events into a smoothed heading in degrees and pushes it to
 * an optional compass view and an optional text label. Both sensor vectors are low-pass filtered
 * in place, then combined into a rotation matrix whose first orientation angle becomes the
 * azimuth. The view and label are attached through setters and may stay null, in which case their
 * updates are skipped; stop unregisters this listener from all sensors.
 */
package app.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.dalronix.scannervision.thermal.camera.developer.paradise.utils.CompassView_sw;

import java.util.Locale;

public class CompassSensorListener implements SensorEventListener {
    /**
     * Latest heading in degrees, kept from 0 up to but not including 360 by onSensorChanged.
     */
    private float azimuth = 0;
    private float lastAzimuth = 0;
    /**
     * Running filtered magnetic-field and gravity vectors; they start at zero and move toward real
     * readings over successive events.
     */
    private float[] geomagnetic = new float[3];
    private float[] gravity = new float[3];
    private CompassView_sw compassView;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private TextView degreesText;
    /**
     * When true the label also shows the compass point, as in 100°E.
     */
    private boolean showDirection = false;

    public CompassSensorListener(Context context) {
        // Only looks up the default sensors; getDefaultSensor returns null on devices without that
        // sensor type.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void updateCompassView() {
        if (compassView != null) {
            compassView.setDegrees(azimuth);
        }
    }

    private void updateText() {
        if (degreesText == null) {
            return;
        }
        if (showDirection) {
            String directionName = CardinalDirections.toDirectionName((int) azimuth);
            String degreesString = String.format(Locale.US, "%d°%s", (int) azimuth, directionName);
            degreesText.setText(degreesString);
        } else {
            String degreesString = String.format(Locale.US, "%d°", (int) azimuth);
            degreesText.setText(degreesString);
        }
    }

    public void setCompassView(CompassView_sw compassView) {
        this.compassView = compassView;
    }

    public void setDegreesText(TextView degreesText, boolean showDirection) {
        this.showDirection = showDirection;
        this.degreesText = degreesText;
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    private SensorManager sensorManager;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each reading contributes 3% and the previous filtered value 97%, which damps jitter but
        // makes the heading lag behind quick turns.
        final float alpha = 0.97f;
        // Serializes updates to the shared filtered vectors and the azimuth.
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
                gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
                gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha) * event.values[0];
                geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha) * event.values[1];
                geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha) * event.values[2];
            }

            float R[] = new float[9];
            float I[] = new float[9];
            // getRotationMatrix returns false when the vectors can't give a valid matrix, for
            // instance while they are still near zero, and then nothing is updated.
            boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // orientation[0] is the azimuth in radians from -pi to pi; adding 360 and taking
                // the remainder maps, for example, -90 degrees to 270.
                azimuth = (float) Math.toDegrees(orientation[0]);
                azimuth = (azimuth + 360) % 360;
                updateCompassView();
                updateText();
            }
        }
    }
}
