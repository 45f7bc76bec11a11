// Stand-in for the native engine, which this project does not hold: a Robolectric shadow of
// AndroidNativeBridge that logs each native call with its arguments and keeps it for tests.
package com.alnodex.stubs;

import android.app.Activity;
import android.util.Log;

import com.alnodex.NativeBridge.AndroidNativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(AndroidNativeBridge.class)
public class ShadowAndroidNativeBridge
{
    /** Each native call as it was logged: its name, then its arguments. */
    public static final List<String> calls = new ArrayList<String>();
    public static Activity activity;
    public static boolean free = true;
    public static boolean consumeKeys = false;

    private static void call(String name, Object... args)
    {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args)
        {
            line.append(' ').append(arg);
        }
        Log.v("Alnodex", "Engine: " + line);
        calls.add(line.toString());
    }

    @Implementation
    protected static void OnCreateActivity(Activity created, String[] data)
    {
        activity = created;
        call("OnCreateActivity", (Object[])data);
    }

    @Implementation
    protected static void OnDestroyActivity() { call("OnDestroyActivity"); }

    @Implementation
    protected static boolean IsFree() { return free; }

    @Implementation
    protected static boolean OnKeyEvent(int keyCode, boolean down)
    {
        call("OnKeyEvent", keyCode, down);
        return consumeKeys;
    }

    @Implementation
    protected static void OnSurfaceCreated() { call("OnSurfaceCreated"); }

    @Implementation
    protected static void Resize(int width, int height) { call("Resize", width, height); }

    @Implementation
    protected static void OnPause() { call("OnPause"); }

    @Implementation
    protected static void OnResume() { call("OnResume"); }

    @Implementation
    protected static void Step() { call("Step"); }

    @Implementation
    protected static void OnTouchEvent(float[] data) { call("OnTouchEvent", data[0], data[1], data[2], data[3]); }

    @Implementation
    protected static void OnSensorChanged(float[] values) { call("OnSensorChanged", values[0], values[1], values[2]); }

    @Implementation
    protected static void SendMessage(String[] data) { call("SendMessage", (Object[])data); }

    /** Robolectric does not reset a shadow of the project's: each test calls this first. */
    public static void reset()
    {
        calls.clear();
        activity = null;
        free = true;
        consumeKeys = false;
        AndroidNativeBridge.receivers.clear();
    }
}
