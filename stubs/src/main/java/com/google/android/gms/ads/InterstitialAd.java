// Stand-in for the Google Mobile Ads SDK, which is not served here: a load is filled at once by a
// placeholder ad, which show() uses up.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
    private boolean loaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void loadAd(AdRequest request)
    {
        Log.v("Ads", "InterstitialAd loadAd");
        loaded = true;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        Log.v("Ads", "InterstitialAd show");
        loaded = false;
    }
}
