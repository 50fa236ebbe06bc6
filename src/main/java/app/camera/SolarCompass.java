/*
 * Drives a compass face with sun and moon markers: accelerometer and magnetometer readings are
 * filtered into a heading, the compass image is rotated against it, and, once updateLocation has
 * produced sun and moon azimuths, each marker is placed on a circle and its ring rotated to the
 * body's bearing relative to the heading. Views arrive through setters before start registers the
 * sensors. rotateViews checks only the compass image, so once location data exists the moon and
 * sun views and both rings must be set too; updateText likewise needs both text views once the
 * degrees view is set.
 */
package app.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SolarCompass implements SensorEventListener {
    /**
     * Moon and sun azimuths in degrees from north, set by updateLocation.
     */
    public float moonAngle;
    public float sunAngle;
    private float azimuth = 0;
    /**
     * This and the next two fields hold the negated end angle of each view's last rotation, so the
     * next animation starts where the previous one stopped.
     */
    public float compassRotation = 0;
    public float sunRotation = 0;
    public float moonRotation = 0;
    /**
     * Set after the first successful sun and moon calculation; until then only the compass image
     * turns.
     */
    private boolean hasSunData = false;
    private float[] geomagnetic = new float[3];
    private float[] gravity = new float[3];
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Becomes true on the first non-null location and stays true.
     */
    private boolean locationReceived = false;
    private ImageView compassImage;
    private TextView degreesText;
    private TextView directionText;
    private View sunView;
    private ConstraintLayout.LayoutParams sunLayoutParams;
    public View moonView;
    private ConstraintLayout.LayoutParams moonLayoutParams;
    private View moonRing;
    private View sunRing;

    public SolarCompass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private void rotateViews() {
        if (compassImage == null) {
            return;
        }
        if (hasSunData) {
            // circleAngle counts clockwise from the top, so the sun at 180 while facing 90 puts
            // its marker at 90, on the right of the circle; requestLayout applies the change.
            moonLayoutParams.circleAngle = moonAngle - azimuth;
            sunLayoutParams.circleAngle = sunAngle - azimuth;
            moonView.requestLayout();
            sunView.requestLayout();

            // Rotates about the ring's centre from the previous end angle to the new one over 500
            // ms.
            Animation moonAnimation = new RotateAnimation(
                    -moonRotation,
                    (moonAngle - azimuth),
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            moonAnimation.setDuration(500);
            moonAnimation.setRepeatCount(0);
            // this is the important part of making it stick:
            moonAnimation.setFillAfter(true);
            moonRing.startAnimation(moonAnimation);
            // Stored negated, matching the -moonRotation start angle used on the next call.
            moonRotation = (azimuth - moonAngle);

            Animation sunAnimation = new RotateAnimation(
                    -sunRotation,
                    (sunAngle - azimuth),
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            sunRotation = (azimuth - sunAngle);
            sunAnimation.setDuration(500);
            sunAnimation.setRepeatCount(0);
            // this is the important part of making it stick:
            sunAnimation.setFillAfter(true);
            sunRing.startAnimation(sunAnimation);
        }

        // The face turns opposite to the heading so north on the image keeps pointing north; going
        // from 10 to 30 degrees animates from -10 to -30.
        Animation compassAnimation = new RotateAnimation(
                -compassRotation,
                -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        compassRotation = azimuth;
        compassAnimation.setDuration(500);
        compassAnimation.setRepeatCount(0);
        // this is the important part of making it stick:
        compassAnimation.setFillAfter(true);
        compassImage.startAnimation(compassAnimation);
    }

    private void updateText() {
        if (degreesText == null) {
            return;
        }
        String directionName = CardinalDirections.toDirectionName((int) azimuth);
        String degreesString = String.format(Locale.US, "%d°", (int) azimuth);
        degreesText.setText(degreesString);
        directionText.setText(directionName);
    }

    public void setCompassImage(ImageView compassImage) {
        this.compassImage = compassImage;
    }

    public void setTextViews(TextView degreesText, TextView directionText) {
        this.directionText = directionText;
        this.degreesText = degreesText;
    }

    public void updateLocation(Location location) {
        if (!locationReceived) {
            // Before any location arrives a null is ignored; after that a null reaches the try
            // block, where the exception is caught and the previous angles remain.
            if (location == null) {
                return;
            }
            locationReceived = true;
            // 600000 ms is ten minutes; the no-argument Handler binds to the calling thread's
            // Looper, so this must run on a thread that has one.
            new Handler().postDelayed(new LocationTimeout(this), 1000 * 60 * 10);
        }

        try {
            // Calendar fields are read in UTC; MONTH is zero-based, hence the +1 below.
            Calendar utcCalendar = Calendar.getInstance();
            utcCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            double lng = location.getLongitude();
            // Latitude and longitude are converted to radians before being passed to the
            // calculator.
            double lat = location.getLatitude() * Math.PI / 180;
            double longRad = lng * Math.PI / 180;
            SunMoonCalculator calculator = new SunMoonCalculator(
                    utcCalendar.get(Calendar.YEAR),
                    utcCalendar.get(Calendar.MONTH) + 1,
                    utcCalendar.get(Calendar.DAY_OF_MONTH),
                    utcCalendar.get(Calendar.HOUR_OF_DAY),
                    utcCalendar.get(Calendar.MINUTE),
                    utcCalendar.get(Calendar.SECOND),
                    longRad,
                    lat);
            calculator.calculate();
            // The calculator's azimuths come back in radians and are stored in degrees.
            moonAngle = (float) (calculator.moon.azimuth * (180 / Math.PI));
            sunAngle = (float) (calculator.sun.azimuth * (180 / Math.PI));
            hasSunData = true;
        } catch (Exception e) {
            return;
        }
    }

    public void setSunView(View sun) {
        this.sunView = sun;
        sunLayoutParams = (ConstraintLayout.LayoutParams) sun.getLayoutParams();
    }

    public void setNeedleViews(View moonRing, View sunRing) {
        this.moonRing = moonRing;
        this.sunRing = sunRing;
    }

    public void setMoonView(View moon) {
        this.moonView = moon;
        moonLayoutParams = (ConstraintLayout.LayoutParams) moonView.getLayoutParams();
    }

    public void start() {
        try {
            // Both sensors report to this listener at game rate; a NullPointerException here is
            // swallowed so start returns normally.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        } catch (NullPointerException e) {
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float alpha = 0.97f;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // 0.02999997f is 1 - alpha written out, so each reading weighs 3% against 97% of the
            // filtered history.
            gravity[0] = alpha * gravity[0] + 0.02999997f * event.values[0];
            gravity[1] = alpha * gravity[1] + 0.02999997f * event.values[1];
            gravity[2] = alpha * gravity[2] + 0.02999997f * event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic[0] = alpha * geomagnetic[0] + 0.02999997f * event.values[0];
            geomagnetic[1] = alpha * geomagnetic[1] + 0.02999997f * event.values[1];
            geomagnetic[2] = alpha * geomagnetic[2] + 0.02999997f * event.values[2];
        }

        float R[] = new float[9];
        float I[] = new float[9];
        // No update happens while the matrix can't be formed, such as while the filtered vectors
        // are still near zero.
        boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
        if (success) {
            float orientation[] = new float[3];
            SensorManager.getOrientation(R, orientation);
            azimuth = (float) Math.toDegrees(orientation[0]);
            // Maps -180 to 180 onto 0 to 360; -45 becomes 315.
            azimuth = (azimuth + 360) % 360;
            rotateViews();
            updateText();
        }
    }

    private SensorManager sensorManager;
}
