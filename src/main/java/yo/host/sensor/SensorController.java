/*
 * Listens to the device rotation sensor from construction until dispose and turns each reading
 * into a roll and a pitch. Each event becomes a 3x3 rotation matrix, then orientation angles. The
 * rotation point is overwritten in place before onChange is dispatched.
 */
package yo.host.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The device tilt from Android's rotation sensor: getRotation() x is the roll, y the pitch, in
 * radians; onChange tells each new reading.
 */
public class SensorController implements SensorEventListener {
    public final Signal<Event> onChange = new Signal<>();
    private final FloatPoint rotation = new FloatPoint();
    private final SensorManager manager;
    private final float[] matrix = new float[9];
    private final float[] orientation = new float[3];

    public SensorController(Context context) {
        manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The game rotation vector, which ignores the magnetometer, is tried first and the plain
        // rotation vector is the fallback. With neither, no events come and the rotation keeps its
        // initial values.
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (sensor == null) {
            sensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        if (sensor != null) {
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * The same object is returned each time and changed by every reading, so copy it to keep a
     * value.
     */
    public FloatPoint getRotation() {
        return rotation;
    }

    public void dispose() {
        manager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        SensorManager.getOrientation(matrix, orientation);
        // getOrientation fills azimuth, pitch and roll at indices 0, 1 and 2, so index 2 is the
        // roll and index 1 the pitch.
        rotation.x = orientation[2];
        rotation.y = orientation[1];
        onChange.dispatch(new Event(Event.changeType()));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
