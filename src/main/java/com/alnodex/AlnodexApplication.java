/*
 * Application subclass that only logs: its creation, orientation changes before passing them to
 * the superclass, and low-memory warnings.
 */
package com.alnodex;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

public class AlnodexApplication extends Application
{
    @Override
    public void onCreate()
    {
        Log.v("Alnodex", "Application onCreate");
        super.onCreate();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
        	Log.v("Alnodex", "Application::Orientation changed to landscape!\n");
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
        {
        	Log.v("Alnodex", "Application::Orientation changed to portrait!\n");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Nothing is freed here; the warning is logged and the default handling runs.
     */
    @Override
    public void onLowMemory()
    {
        Log.w("Alnodex", "Low memory warning!");
        super.onLowMemory();
    }
}
