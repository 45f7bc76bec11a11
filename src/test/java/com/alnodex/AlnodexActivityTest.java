/*
 * Robolectric tests that build AlnodexActivity with the native bridge replaced by
 * ShadowAndroidNativeBridge. That shadow records each native call as a space-joined string in one
 * static list. Each test resets the shadow, then builds and resumes a fresh activity. Engine
 * messages are injected through ReceiveMessage, and the main looper is idled so that queued UI
 * work has run before the assertions. Results are checked through the recorded call strings, the
 * "Ads" log tag and Robolectric's shadows of views, dialogs, sensors and activity results.
 */
package com.alnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alnodex.NativeBridge.AndroidMessage;
import com.alnodex.NativeBridge.AndroidNativeBridge;
import com.alnodex.NativeBridge.IAndroidMessageReceiver;
import com.alnodex.stubs.ShadowAndroidNativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AlnodexActivityTest
{
    /**
     * An alias of the shadow's list. reset clears that same list object, so the alias stays valid
     * across tests.
     */
    private final List<String> calls = ShadowAndroidNativeBridge.calls;
    private ActivityController<AlnodexActivity> controller;
    private AlnodexActivity activity;

    @Before
    public void launch()
    {
        // Must run before setup, because setup triggers OnCreateActivity, which the first test
        // expects at calls.get(0). Receivers left from an earlier test are dropped here too.
        ShadowAndroidNativeBridge.reset();
        controller = Robolectric.buildActivity(AlnodexActivity.class).setup();
        activity = controller.get();
    }

    private static void engine(String... data)
    {
        AndroidNativeBridge.ReceiveMessage(data);
        // Runs everything queued on the main looper, so the effects of the message are visible on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlnodexView view()
    {
        // Relies on the GL view being the first child of the content frame.
        return (AlnodexView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<String> callsSince(int count)
    {
        // Copied because subList is a view of the list, which later calls would invalidate.
        return new ArrayList<String>(calls.subList(count, calls.size()));
    }

    @Test
    public void startRegistersWithTheEngineAndShowsTheGlView()
    {
        assertTrue(AndroidNativeBridge.receivers.contains(activity));
        assertSame(activity, ShadowAndroidNativeBridge.activity);
        // The data array alternates keys and values, and the shadow joins everything with spaces.
        assertEquals("OnCreateActivity VersionName 1.0 VersionCode 1 Build.Brand " + Build.BRAND
                + " Build.Device " + Build.DEVICE + " PseudoID " + activity.calcUDID(), calls.get(0));
        // 32 lowercase hex characters.
        assertTrue(activity.calcUDID().matches("[0-9a-f]{32}"));
        assertTrue(view().isShown());
    }

    @Test
    public void engineMessagesReachEveryReceiverAndDriveTheWebView()
    {
        final List<String> seen = new ArrayList<String>();
        AndroidNativeBridge.receivers.add(new IAndroidMessageReceiver() {
            public boolean onReceive(AndroidMessage msg) { return seen.add(msg.getString(0)); }
        });
        RelativeLayout layer = activity.relativeLayout;
        // Expected bounds 10, 20, 300, 200 show that "20.7" is truncated to 20. The second
        // ShowWebView changes neither the child count nor these bounds.
        engine("ShowWebView", "10", "20.7", "300", "200");
        engine("ShowWebView", "0", "0", "1", "1");
        // The added receiver sees both messages alongside the activity.
        assertEquals(Arrays.asList("ShowWebView", "ShowWebView"), seen);
        assertEquals(1, layer.getChildCount());
        RelativeLayout.LayoutParams bounds = (RelativeLayout.LayoutParams)activity.webView.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 200),
                Arrays.asList(bounds.leftMargin, bounds.topMargin, bounds.width, bounds.height));
        assertEquals(View.VISIBLE, layer.getVisibility());

        engine("LoadURL", "https://example.com/page");
        assertEquals("https://example.com/page", shadowOf(activity.webView).getLastLoadedUrl());

        engine("HideWebView");
        // Hiding removes the web view from the layer and sets the layer to GONE.
        assertEquals(0, layer.getChildCount());
        assertEquals(View.GONE, layer.getVisibility());
    }

    private void pressBack()
    {
        // Sends both the press and the release, since each reaches OnKeyEvent; 4 is KEYCODE_BACK.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesTheActivityOnlyWhenTheEngineDoesNotConsumeIt()
    {
        // Makes the shadow's OnKeyEvent report the key as consumed.
        ShadowAndroidNativeBridge.consumeKeys = true;
        pressBack();
        assertFalse(activity.isFinishing());
        // containsAll checks presence only, not order.
        assertTrue(calls.containsAll(Arrays.asList("OnKeyEvent 4 true", "OnKeyEvent 4 false")));

        ShadowAndroidNativeBridge.consumeKeys = false;
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bonusCodeOkSendsTheTypedTextAndCancelSendsNothing()
    {
        activity.showInputText("X");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("X", activity.mTextInputWidget.getText().toString());

        // An emptied field is still sent. The trailing space in the expected call is the shadow
        // joining an empty argument.
        activity.mTextInputWidget.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SendMessage CodeEntered ", calls.get(calls.size() - 1));

        int count = calls.size();
        activity.showInputText("Y");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No new call means Cancel sent nothing.
        assertEquals(count, calls.size());
    }

    @Test
    public void lifecycleReachesTheBannerTheViewAndTheEngine()
    {
        int count = calls.size();
        controller.pause().resume();
        // Exactly one engine call each, in order.
        assertEquals(Arrays.asList("OnPause", "OnResume"), callsSince(count));

        controller.pause().stop().destroy();
        assertFalse(AndroidNativeBridge.receivers.contains(activity));
        assertEquals("OnDestroyActivity", calls.get(calls.size() - 1));
        List<String> ads = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) ads.add(item.msg);
        // The last four banner log entries follow the lifecycle: pause, resume, pause, destroy.
        // The earlier loadAd entry falls outside them.
        assertEquals(Arrays.asList("AdView pause", "AdView resume", "AdView pause", "AdView destroy"),
                ads.subList(ads.size() - 4, ads.size()));
    }

    @Test
    public void freeEditionShowsTheBannerAndInterstitialsPaidEditionHasNoBanner()
    {
        // free is true after reset, so the banner is shown and holds the one child its loadAd
        // adds.
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertEquals(1, activity.adView.getChildCount());

        engine("ShowAd");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Ads");
        // ShowAd shows the interstitial and then loads the next one, in that order.
        assertEquals("InterstitialAd show", logs.get(logs.size() - 2).msg);
        assertEquals("InterstitialAd loadAd", logs.get(logs.size() - 1).msg);

        ShadowAndroidNativeBridge.free = false;
        // The flag is read when an activity is built, so only this second activity lacks a banner.
        assertNull(Robolectric.buildActivity(AlnodexActivity.class).setup().get().adView);
    }

    @Test
    public void framesReachTheEngineUnderTheRenderer()
    {
        int count = calls.size();
        AlnodexRenderer renderer = view().renderer;
        // Calls the renderer directly with null GL arguments, so these methods must not touch
        // them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("OnSurfaceCreated", "Resize 480 800", "Step"), callsSince(count));
    }

    private static MotionEvent touch(int action, float... xy)
    {
        // xy holds x, y pairs, one pair per pointer. Ids start at 7 so the expected strings can
        // tell ids from indexes.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = 7 + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchSendsTheChangedPointerAndEveryPointerOnAMove()
    {
        View view = view();
        int count = calls.size();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // Action 5 with pointer index 1 in the index bits. Only the pointer at index 1 is sent:
        // "5.0 8.0 30.0 40.0" is the masked action, its id 8, x and y.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
        // The shadow logs the first four values: action, pointer id, x, y. The move (2) sends one
        // call per pointer, and the down (0) and up (1) send one each.
        assertEquals(Arrays.asList("OnTouchEvent 0.0 7.0 10.0 20.0", "OnTouchEvent 5.0 8.0 30.0 40.0",
                "OnTouchEvent 2.0 7.0 11.0 21.0", "OnTouchEvent 2.0 8.0 31.0 41.0",
                "OnTouchEvent 1.0 7.0 11.0 21.0"), callsSince(count));
    }

    @Test
    public void accelerometerReadingsReachTheEngineWhileEnabled()
    {
        SensorManager sensorManager = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without this, getDefaultSensor finds no accelerometer to register for.
        shadowOf(sensorManager).addSensor(accelerometer);
        engine("EnableAccelerator");
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
        assertEquals("OnSensorChanged 1.0 2.0 3.0", calls.get(calls.size() - 1));

        engine("DisableAccelerator");
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {4, 5, 6}).build());
        // After DisableAccelerator the view no longer receives readings.
        assertFalse(calls.contains("OnSensorChanged 4.0 5.0 6.0"));
    }

    @Test
    public void pickedImageBecomesTheBackgroundAndACancelledPickDoesNothing() throws Exception
    {
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        // A 64x48 image, so the size check below shows the saved background was scaled.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        activity.SelectUserBackground();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        int count = calls.size();
        // A cancelled pick with no data must send nothing to the engine.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(count, calls.size());

        Uri content = Uri.parse("content://media/external/images/media/1");
        List<FileInputStream> opened = new ArrayList<>();
        // Opens a fresh stream on each request and keeps every one, so the test can check that all
        // were closed.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(content, () -> {
            try {
                opened.add(new FileInputStream(picked));
                return opened.get(opened.size() - 1);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(content));
        for (FileInputStream stream : opened) {
            assertFalse(stream.getChannel().isOpen());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size of the saved file, without decoding its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(activity.getFileStreamPath("background.jpg").getPath(), bounds);
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The saved background takes the display's size, whatever the picked image's size.
        assertEquals(display.getWidth(), bounds.outWidth);
        assertEquals(display.getHeight(), bounds.outHeight);
        assertEquals(Arrays.asList("SendMessage SetUserBackground"), callsSince(count));
    }

    @Test
    public void imageCaptureBugMatchesTheListedDevicesOnly()
    {
        // Robolectric's default build values do not match. The brand, product and device set below
        // do.
        assertFalse(activity.hasImageCaptureBug());
        ShadowBuild.setBrand("generic");
        ShadowBuild.setProduct("sdk");
        ShadowBuild.setDevice("generic");
        assertTrue(activity.hasImageCaptureBug());
    }
}
