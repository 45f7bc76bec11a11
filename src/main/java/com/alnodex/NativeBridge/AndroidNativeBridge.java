package com.alnodex.NativeBridge;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The calls into the native engine, and the way back for its messages. */
public class AndroidNativeBridge
{
    static
    {
        System.loadLibrary("alnodex");
    }

    /** Native code may send from any thread. */
    public static final List<IAndroidMessageReceiver> receivers = new CopyOnWriteArrayList<IAndroidMessageReceiver>();

    public static native void OnCreateActivity(Activity activity, String[] data);
    public static native void OnDestroyActivity();
    public static native boolean IsFree();
    /** Returns whether native code consumed the key. */
    public static native boolean OnKeyEvent(int keyCode, boolean down);
    public static native void OnSurfaceCreated();
    public static native void Resize(int width, int height);
    public static native void OnPause();
    public static native void OnResume();
    public static native void Step();
    public static native void OnTouchEvent(float[] data);
    public static native void OnSensorChanged(float[] values);
    public static native void SendMessage(String[] data);

    /** Called by native code with the data of one message. */
    public static void ReceiveMessage(String[] data)
    {
        AndroidMessage msg = new AndroidMessage(data);
        for (IAndroidMessageReceiver receiver : receivers)
        {
            receiver.onReceive(msg);
        }
    }
}
