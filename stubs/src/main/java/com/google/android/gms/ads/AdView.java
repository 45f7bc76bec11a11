// Stand-in for the Google Mobile Ads SDK, which is not served here: a load shows a plain
// placeholder banner at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout
{
    public AdView(Context context)
    {
        super(context);
    }

    /**
     * Ignores the size, unlike the Mobile Ads AdView, which keeps it and needs it set before
     * loadAd.
     */
    public void setAdSize(AdSize adSize)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void loadAd(AdRequest request)
    {
        Log.v("Ads", "AdView loadAd");
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.YELLOW);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void pause()
    {
        Log.v("Ads", "AdView pause");
    }

    public void resume()
    {
        Log.v("Ads", "AdView resume");
    }

    public void destroy()
    {
        Log.v("Ads", "AdView destroy");
        removeAllViews();
    }
}
