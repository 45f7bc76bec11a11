/*
 * Hosts the engine's GL surface by installing one AlnodexRenderer as its renderer. Pause and
 * resume reach that renderer only after GLSurfaceView's own handling has run. Touch events, and
 * accelerometer readings once EnableSensor(true) has registered this view, are passed to the
 * renderer while holding the renderer's monitor.
 */
package com.alnodex;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The GL view that the engine renders into. Touches and accelerometer readings go to the renderer
 * under its lock.
 */
class AlnodexView extends GLSurfaceView implements SensorEventListener
{
    final AlnodexRenderer renderer = new AlnodexRenderer();

    public AlnodexView(Context context)
    {
        super(context);
        // GLSurfaceView allows setRenderer once per view, before the view is attached, so it
        // belongs in the constructor.
        setRenderer(renderer);
        // Keys reach the activity only while the view can hold focus
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // super.onPause pauses the GL thread first, so the engine is told only after frames have
        // stopped.
        renderer.OnPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        renderer.OnResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        synchronized(renderer)
        {
            return renderer.onTouchEvent(event);
        }
    }

    public void EnableSensor(boolean enable)
    {
        SensorManager sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
        if(enable)
        {
            // On a device without an accelerometer, getDefaultSensor gives null and
            // registerListener then returns false, so no readings arrive.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
        }
        else
        {
            // Removes this listener from every sensor it was registered for, not just the
            // accelerometer.
            sensorManager.unregisterListener(this);
        }
    }

    public void onSensorChanged(SensorEvent event)
    {
        synchronized(renderer)
        {
            renderer.onSensorChanged(event);
        }
    }

    /**
     * Accuracy changes are ignored, but SensorEventListener requires the method.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
