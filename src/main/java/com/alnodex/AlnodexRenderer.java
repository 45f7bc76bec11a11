/*
 * Forwards GLSurfaceView renderer callbacks, pause and resume, touch input and accelerometer
 * readings to native code through AndroidNativeBridge. The surface, resize, pause, resume and
 * frame methods each lock the renderer instance. So they never run at the same time as one
 * another, or as activity code that locks this same object, such as key handling and teardown.
 */
package com.alnodex;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.alnodex.NativeBridge.AndroidNativeBridge;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AlnodexRenderer implements GLSurfaceView.Renderer
{

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
		synchronized(this)
		{
			AndroidNativeBridge.OnSurfaceCreated();
		}
    }

    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
    	synchronized(this)
        {
    		AndroidNativeBridge.Resize(w, h);
        }
    }

    public void OnPause()
    {
    	synchronized(this)
        {
    		AndroidNativeBridge.OnPause();
        }
    }

    public void OnResume()
    {
    	synchronized(this)
        {
    		AndroidNativeBridge.OnResume();
        }
    }

    public void onDrawFrame(GL10 gl)
    {
    	synchronized(this)
        {
    		AndroidNativeBridge.Step();
        }
    }
    
    // Reused buffer for touch data passed to native code: action, pointer id, x, y
	float[] inputData = new float[100];
    /**
     * Sends records of four floats: action, pointer id, x and y. For down, up, cancel and pointer
     * down/up, the pointer index comes from the action's high bits: getAction() 0x0105 masks to 5
     * (ACTION_POINTER_DOWN) and shifts to index 1. Always returns true, so every event counts as
     * consumed.
     */
    public boolean onTouchEvent(MotionEvent e)
    {
		int index = 0;
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		int actionIndex = e.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
		{
			inputData[index++] = action;
			inputData[index++] = e.getPointerId(actionIndex);
			inputData[index++] = e.getX(actionIndex);
			inputData[index++] = e.getY(actionIndex);
			AndroidNativeBridge.OnTouchEvent(inputData);
			break;
		}
		// One move event can report every active pointer, so a separate record is sent for each,
		// all tagged with the move action.
		case MotionEvent.ACTION_MOVE:
			for(int i = 0 ; i < e.getPointerCount() ; i++)
			{
				index = 0;
				inputData[index++] = action;
				inputData[index++] = e.getPointerId(i);
				inputData[index++] = e.getX(i);
				inputData[index++] = e.getY(i);
				AndroidNativeBridge.OnTouchEvent(inputData);
			}
			break;
		default:
			Log.e("Alnodex", "Unhandled action!");
			break;
		}
       return true;
    }
    
    /**
     * Only accelerometer events are forwarded, passing the sensor's values array unchanged.
     */
    public void onSensorChanged(SensorEvent sensorEvent)
    {
    	if(sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
    	{
    		AndroidNativeBridge.OnSensorChanged(sensorEvent.values);
    	}
    }
}
