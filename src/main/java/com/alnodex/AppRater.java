/*
 * Keeps its state in the "apprater" preferences: a launch count, the time of the first launch, and
 * a never-ask flag. Each call to app_launched bumps and stores the count before it decides whether
 * to show the dialog. "Rate" and "No, thanks" both set the flag. "Remind me later" only dismisses,
 * so every later launch past both thresholds asks again.
 */
package com.alnodex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch, until the user rates it or says never.
 */
public class AppRater
{
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(final Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        // Once the flag is set, launches stop being counted too.
        if(prefs.getBoolean("dontshowagain", false)) { return; }

        // The count includes this launch. The fifth call reads 4, stores 5, and passes the launch
        // test.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch was recorded yet, so the first call stamps the current
        // time.
        if(firstLaunch == 0)
        {
            firstLaunch = System.currentTimeMillis();
        }
        // Saved before the threshold check, so launches that show no dialog are still counted.
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

        // The 24L makes the product long: 3 * 86,400,000 = 259,200,000 ms. Both tests must fail
        // for the dialog to show, for example on the sixth launch with firstLaunch four days back.
        if(launchCount < LAUNCHES_UNTIL_PROMPT
                || System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
        {
            return;
        }

        final DialogInterface.OnClickListener never = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                prefs.edit().putBoolean("dontshowagain", true).commit();
            }
        };
        new AlertDialog.Builder(context)
            .setTitle("Rate this app")
            .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
            .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                    // Rating reuses the "No, thanks" listener, so the user is never asked again
                    // after opening the store page.
                    never.onClick(dialog, whichButton);
                }
            })
            .setNeutralButton("Remind me later", null)
            .setNegativeButton("No, thanks", never)
            .show();
    }
}
