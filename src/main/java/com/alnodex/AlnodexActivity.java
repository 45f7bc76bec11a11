/*
 * Hosts a native engine in a full-screen activity. On creation it sends app and device details to
 * native code, registers itself as a receiver of native messages, and shows a GL view with a
 * hidden overlay for an embedded web page; when AndroidNativeBridge.IsFree() is true it also adds
 * a banner and an interstitial ad. Native commands can arrive on any thread in onReceive and are
 * replayed on the UI thread by onReceiveThread, which shows or hides the web view, loads URLs,
 * shows ads and toggles the accelerometer. Key events and teardown lock the view's renderer
 * object, which the renderer's GL callbacks also lock. A bonus-code dialog and a photo picker
 * report back as messages; a picked photo is first rotated upright, scaled to the screen and
 * stored as a private JPEG.
 */
package com.alnodex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alnodex.NativeBridge.AndroidMessage;
import com.alnodex.NativeBridge.AndroidMessageBuilder;
import com.alnodex.NativeBridge.AndroidNativeBridge;
import com.alnodex.NativeBridge.IAndroidMessageReceiver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Implements IAndroidMessageReceiver so AndroidNativeBridge can deliver messages to it while it
 * sits in the bridge's receivers collection, from onCreate until onDestroy.
 */
public class AlnodexActivity extends Activity implements IAndroidMessageReceiver
{
    private AlnodexView view;

    /**
     * Created during construction on the main thread, so anything posted through it runs on the UI
     * thread; onReceive and showInputText rely on this to touch views from other threads.
     */
    final Handler handler = new Handler();   

    private InterstitialAd interstitialAd;
    AdView adView = null;
    /**
     * True while webView is a child of relativeLayout; it keeps ShowWebView from adding it twice
     * and HideWebView from removing it when absent.
     */
    boolean webViewVisible = false;
    private boolean adsShouldBeShown = false;

    protected void onSaveInstanceState(Bundle outState) 
    {
    	Log.v("Alnodex", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		Log.v("Alnodex", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	Log.v("Alnodex", "onCreate");
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before content is set, so this has to stay ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //
        // Register to the native code
        //
        AndroidMessageBuilder amb = CreateAppMessage();
        
        // Hands the version, device and pseudo-ID pairs to native code before this activity is
        // registered as a receiver and before any view exists.
        AndroidNativeBridge.OnCreateActivity(this, amb.CreateData());
        
        //
        // Android-to-Native data message bridge
        //
        AndroidNativeBridge.receivers.add(this);
        
        //
        // Renderer
        //
        view = new AlnodexView(this);
        // The GL view fills the window; each later addContentView call stacks an overlay on top of
        // it.
        setContentView(view);

        //
        // WebView related stuff!
        //
        relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams =
        	    new RelativeLayout.LayoutParams(
        	    		RelativeLayout.LayoutParams.FILL_PARENT,
        	    		RelativeLayout.LayoutParams.FILL_PARENT);

        // The overlay starts hidden and disabled; ShowWebView reveals it and HideWebView hides it
        // again.
        relativeLayout.setVisibility(View.GONE);
        relativeLayout.setEnabled(false);

        // Created once and reused; it is attached to relativeLayout only while shown, so LoadURL
        // can load pages into it while it is hidden.
        webView = new WebView(this);
        webView.setBackgroundColor(Color.BLACK);
        // This overlay has to exist before the ads block, because ShowAd calls
        // relativeLayout.requestLayout().
        addContentView(relativeLayout, layoutParams);
        
        //
        // Advertisements
        //
        if(AndroidNativeBridge.IsFree())
        {
	        // Create the interstitial.
	        interstitialAd = new InterstitialAd(this);
	        // The interstitial is created only here, so loadInterstitial and showInterstitial need
	        // IsFree() to have been true at this point.
	        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        
	        // Begin loading your interstitial.
	        loadInterstitial();
	        
	     // Create layout on top of the view
			RelativeLayout adsLayout = new RelativeLayout(this);
			// Width wraps the banner and height fills the parent, with content aligned to the top,
			// so the banner sits at the top of the screen over the GL view.
			RelativeLayout.LayoutParams adsLayoutParams =
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			adsLayout.setGravity(Gravity.TOP);
        
			// Create ad
			adView = new AdView(this);
			// Smart banner size lets the ad library choose a full-width banner height for the
			// current screen.
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
			adsLayout.addView(adView);
			addContentView(adsLayout, adsLayoutParams);
			
			// Makes the banner visible and issues its first ad request.
			ShowAd(true);
        }
        
		// Re-set volumne control
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The bonus-code dialog is built once here and reused by showInputText, which fills in the
		// text and shows it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mTextInputWidget = new EditText(this);
        mTextInputWidget.setHint("Bonus Code");
        builder.setTitle("Bonus Code");
        builder.setMessage("Please enter your friends code:");
        builder.setPositiveButton("Ok", null);
        builder.setNegativeButton("Cancel", null);
        builder.setView(mTextInputWidget);
        // Replaces the null listener set above. Ok sends a two-field message: the command
        // "CodeEntered" followed by the typed text, which may be empty.
        builder.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    AndroidMessageBuilder amb = new AndroidMessageBuilder();
                    amb.Add("CodeEntered");
                    amb.Add(mTextInputWidget.getText().toString());
                    amb.Send();
                }
            }
        );
        // Cancel only dismisses the dialog; nothing is sent to native code.
        builder.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            }
        );
        mTextInputDialog = builder.create();
        // When the field takes focus (showInputText requests focus right after show()), the
        // dialog's window is told to keep the soft keyboard visible.
        mTextInputWidget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                  mTextInputDialog.getWindow().setSoftInputMode(
                      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
		
        // Remind the user
        AppRater.app_launched(this);
    }
    /**
     * Shared by the dialog listeners and showInputText; both are set up in onCreate, so
     * showInputText must not run before it.
     */
    public EditText mTextInputWidget;
    public AlertDialog mTextInputDialog;
    
    /**
     * Builds alternating key/value entries, each label string followed by its value, e.g.
     * "VersionCode" then the integer code. If the package lookup fails, "0.0" and 0 are sent.
     */
    public AndroidMessageBuilder CreateAppMessage()
    {
    	// Version name
        String versionName = "0.0";
        int versionCode = 0;
    	try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
	        versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        // Construct message
    	AndroidMessageBuilder amb = new AndroidMessageBuilder();
        amb.Add("VersionName");
        amb.Add(versionName);

        amb.Add("VersionCode");
        amb.Add(versionCode);

        amb.Add("Build.Brand");
        amb.Add(Build.BRAND);

        amb.Add("Build.Device");
        amb.Add(Build.DEVICE);
        
        amb.Add("PseudoID");
        // A 32-character lowercase hex MD5 of the device and Android IDs; see calcUDID.
        amb.Add(calcUDID());
        
        return amb;
    }
    
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.v("Alnodex", "onConfigurationChanged\n");
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	Log.v("Alnodex", "Orientation changed to landscape!\n");
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	Log.v("Alnodex", "Orientation changed to portrait!\n");
        }
    }
    
    @Override
    protected void onPause()
    {
    	Log.v("Alnodex", "onPause");
    	// adView is null when the app is not free and after onDestroy, hence the check here and in
    	// onResume.
    	if(adView != null)
    		adView.pause();
        super.onPause();
        view.onPause();
    }

    @Override
    protected void onResume()
    {
    	Log.v("Alnodex", "onResume");
        super.onResume();
        view.onResume();
        if(adView != null)
        	adView.resume();
    }
    
    @Override
	protected void onStart() 
    {
    	Log.v("Alnodex", "onStart");
		super.onStart();
	}
    
    @Override
	protected void onStop() 
    {
    	Log.v("Alnodex", "onStop");
		super.onStop();
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
    
	/**
	 * The banner is destroyed and cleared first so later calls skip it. Holding the renderer's
	 * monitor means renderer code locked on the same object, such as a frame step or a resize,
	 * cannot run while the activity leaves the receiver list and tells native code to tear down.
	 */
	@Override
	protected void onDestroy() 
	{
		// Ads
		if(adView != null) {
			adView.destroy();
			adView = null;
		}
		
		// Synchronize with the renderer before detaching from the native code
		synchronized(view.renderer)
		{
			Log.v("Alnodex", "Activitiy.OnDestroy()");
	        // Leaves the receiver list before native teardown starts.
	        AndroidNativeBridge.receivers.remove(this);
			AndroidNativeBridge.OnDestroyActivity();
		}
        super.onDestroy();
	}
	
	/**
	 * Offers the key to native code under the renderer lock; when native returns false the default
	 * handling runs, e.g. Back finishing the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		synchronized(view.renderer)
		{
			Log.v("Alnodex", "OnKeyDown: " + keyCode + "  " + event.toString());
			if(!AndroidNativeBridge.OnKeyEvent(keyCode, true))
			{
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
	}

	/**
	 * Same as onKeyDown, with the pressed flag false.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		synchronized(view.renderer)
		{
			Log.v("Alnodex", "OnKeyUp: " + keyCode + "  " + event.toString());
			if(!AndroidNativeBridge.OnKeyEvent(keyCode, false))
			{
				return super.onKeyUp(keyCode, event);
			}
			return true;
		}
	}
	
	/**
	 * May be called on any thread. The message is queued on the UI handler and handled later by
	 * onReceiveThread, so this always returns false without looking at it.
	 */
	public boolean onReceive(AndroidMessage msg)
	{
		// Messages are handled on the UI thread
		class AndroidMessageRunnable implements Runnable {
			AndroidMessage message;
			AndroidMessageRunnable(AndroidMessage _message)
			{
				message = _message;
			}
			public void run() {
				onReceiveThread(message);
			}
		}

		handler.post(new AndroidMessageRunnable(msg));
		return false;
	}
	
	/**
	 * Runs on the UI thread and dispatches on field 0, the command name; commands that match no
	 * branch are only logged.
	 */
	public void onReceiveThread(AndroidMessage msg)
	{
		Log.v("Alnodex", msg.getString(0));
		if(msg.getString(0).equals("ShowOfferWall") == true) { }
		else if(msg.getString(0).equals("ShowWebView") == true) 
		{
			// Fields 1 to 4 are x, y, width and height in pixels, truncated to int (10.7 becomes
			// 10). While the view is already shown the request is ignored and the first bounds
			// stay.
			if(!webViewVisible)
			{
				float x = msg.getFloat(1);
				float y = msg.getFloat(2);
				float width = msg.getFloat(3);
				float height = msg.getFloat(4);
				
				Log.v("Alnodex", "ShowWebView " + x + "," + y + "  -  " + width + "," + height);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width,(int)height);
		        params.leftMargin = (int)x;
		        params.topMargin = (int)y; 
				
		        // A view that already has a parent cannot be added again, which is why this runs
		        // only while webViewVisible is false.
		        relativeLayout.addView(webView, params);
				relativeLayout.setEnabled(true);
				relativeLayout.setVisibility(View.VISIBLE);
				webViewVisible = true;
			}
			relativeLayout.refreshDrawableState();
		}
		else if(msg.getString(0).equals("HideWebView") == true) 
		{
			if(webViewVisible)
			{
				relativeLayout.setEnabled(false);
				relativeLayout.setVisibility(View.GONE);
				// Detaching webView lets the next ShowWebView add it again with new bounds.
				relativeLayout.removeAllViews();
				relativeLayout.requestLayout();
				Log.v("Alnodex", "HideWebView");
				webViewVisible = false;
			}
			relativeLayout.refreshDrawableState();
		}
		else if(msg.getString(0).equals("ShowAd") == true) { 
			// Shows the interstitial if one has finished loading, then starts loading the next one
			// so a later ShowAd has one ready.
			adsShouldBeShown = true;
			showInterstitial();
			loadInterstitial();
		}
		else if(msg.getString(0).equals("LoadURL") == true) 
		{
			// Loads even while the web view is hidden; the page appears once ShowWebView attaches
			// it.
			String url = msg.getString(1);
			webView.loadUrl(url);
		}
		else if(msg.getString(0).equals("EnableAccelerator") == true)
		{
			view.EnableSensor(true);
		}
		else if(msg.getString(0).equals("DisableAccelerator") == true)
		{
			view.EnableSensor(false);
		}
	}
	
	 /**
	  * Callable from any thread because the dialog work is posted to the UI thread.
	  */
	 public void showInputText(final String gmlText) {
	        // gmlText becomes the field's initial text; focus is requested after show() so the
	        // focus listener raises the keyboard.
	        handler.post(new Runnable() { 
	        	public void run() {
	        		mTextInputWidget.setText(gmlText);
	                mTextInputDialog.show();
	                mTextInputWidget.requestFocus();
	        	} 
	        });
	    }
	
	WebView webView;
	RelativeLayout relativeLayout;
	
	/**
	 * Both callbacks only log; their arguments are not used.
	 */
	public void getSpendPointsResponse(String currencyName, int pointTotal)
    {
        Log.v("Alnodex", "getSpendPointsResponse");
    }

    public void getSpendPointsResponseFailed(String error)
    {
    	Log.v("Alnodex", "getSpendPointsResponseFailed: " + error);
    }

    /**
     * Does nothing unless the app is free and the banner exists. Clearing selection, pressed state
     * and focusability on the banner and its children keeps focus and key input with the GL view,
     * which then requests focus. A new ad request is made only when showing; hiding issues none.
     */
    public void ShowAd(boolean flag)
    {
    	if(AndroidNativeBridge.IsFree() && adView != null)
    	{
           	adView.setVisibility(flag ? View.VISIBLE : View.GONE);
           	adView.setEnabled(flag);
           	adView.setSelected(false);
           	adView.setPressed(false);
        		
       	    for(int i = 0 ; i < adView.getChildCount() ; i++) {
       	        adView.getChildAt(i).setFocusable(false);
       	    }
       	    adView.setFocusable(false);
        	
           	relativeLayout.requestLayout();
        	view.requestFocus();
        	
           	if(flag)
           	{
	    		AdRequest adRequest = new AdRequest.Builder()
	                .build();
	    		adView.loadAd(adRequest);
           	}
    	}
    }
    
    private void ShowChartboostInterstitialAd()
    {
    	if(adsShouldBeShown)
    	{
    	}
    }
    
    // Call this when the view is created (e.g. during Activity.onCreate()) and
    // before you need it.
    public void loadInterstitial() {
        // Load the interstitial ad.
    	AdRequest adRequest = new AdRequest.Builder()
        	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)        // Emulator
        	.build();
        // The emulator is registered as a test device so it receives test ads instead of live
        // ones.
        interstitialAd.loadAd(adRequest);
    }

    // Call this when you're ready to show the ad.
    public void showInterstitial() {
        // If nothing has loaded yet, nothing is shown; the ShowAd handler still starts a new load
        // right after this.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d("Alnodex", "Interstitial ad was not ready to be shown.");
        }
    }
    
    /**
     * Concatenates the telephony device ID and the Android ID and returns the MD5 of the result as
     * lowercase hex, also logging it.
     */
    public String calcUDID()
    {
    	String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        
    	// String concatenation turns a null device ID into the text "null" ahead of the Android
    	// ID.
    	String pseudoId = deviceId + androidID;
    	
    	String pseudoIdHash = new String();
        try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(pseudoId.getBytes(), 0, pseudoId.length());
			byte[] md5Data = digest.digest();
			// Each byte is masked to 0..255 and written as two hex digits: byte 10 gives "0a",
			// byte -1 becomes 255 and gives "ff"; 16 bytes give 32 characters.
			for(int i=0; i < md5Data.length; i++){
				int b =  (0xFF & md5Data[i]);
				// if it is a single digit, make sure it have 0 in front (proper padding)
				if (b <= 0xF) pseudoIdHash += "0";
				// add number to string
				pseudoIdHash += Integer.toHexString(b);
			}
			
			// to lowercase
			pseudoIdHash = pseudoIdHash.toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the stack trace is printed and the hash stays empty.
			e.printStackTrace();
		}
        Log.v("Alnodex", "PseudoId hashed: " + pseudoIdHash);
        return pseudoIdHash;
    }
    
    /**
     * Request code that onActivityResult matches to recognize the photo-picker result.
     */
    private static final int SELECT_PHOTO = 1;
    private static final int CAMERA_PIC_REQUEST = 2;
    
    /**
     * Starts the system picker for any image type; the result arrives later in onActivityResult.
     */
    public void SelectUserBackground()
    {
    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
        // Only a successful pick started by SelectUserBackground is handled; cancelled picks and
        // other request codes are ignored.
        if(requestCode == SELECT_PHOTO && resultCode == RESULT_OK)
        {
        	try {
        		Uri selectedImage = imageReturnedIntent.getData();
        		Bitmap bmp = decodeUri(selectedImage);
        		// The URI is opened a third time, after decodeUri's two streams, because each
        		// decoder consumes the stream it reads.
        		InputStream exifStream = getContentResolver().openInputStream(selectedImage);
        		ExifInterface exif = new ExifInterface(exifStream);
        		exifStream.close();
        		// Photos taken sideways carry an EXIF orientation tag; rotating by it makes the
        		// bitmap upright before scaling, e.g. ORIENTATION_ROTATE_90 gives a 90-degree
        		// turn.
        		int degrees = exifOrientationToDegrees(
        				exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
        		if(degrees != 0)
        		{
        			Matrix matrix = new Matrix();
        			matrix.postRotate(degrees);
        			// Produces a new rotated bitmap, with width and height swapped for 90 or 270
        			// degrees; the true flag turns on filtering to smooth the result.
        			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        		}
        		// Native code is told only after the JPEG has been written.
        		if(MakeBackground(bmp)) SendUserBackgroundMessage();
        	} catch (IOException e) {
        		Log.e("Alnodex", "Couldn't read the picked image: " + e);
        	}
        }
    }
    
    /**
     * Maps the three rotation tags to degrees; every other value, including flipped and undefined
     * orientations, gives 0.
     */
    private static int exifOrientationToDegrees(int exifOrientation) 
    {        
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }  
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }  
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }             
        return 0;    
    }
    
    /**
     * The message carries only the command name, neither the image nor its path.
     */
    private void SendUserBackgroundMessage() 
    {
    	AndroidMessageBuilder amb = new AndroidMessageBuilder();
    	amb.Add("SetUserBackground");
    	amb.Send();
    }

    /**
     * Scales the bitmap to exactly the screen's width and height (the aspect ratio is not kept),
     * encodes it as JPEG at quality 70 and writes it to the app-private file background.jpg,
     * replacing any earlier file. Returns true only after the write; any exception, including one
     * from close(), gives false.
     */
    private boolean MakeBackground(Bitmap bmp)
    {
		try 
		{
	    	// Resize image to screen resolution
	        Display display = getWindowManager().getDefaultDisplay();
	        int heightScreen = display.getHeight();
	        int widthScreen = display.getWidth();
	        
	        // A null bitmap from a failed decode, or one already recycled, ends here with false.
	        if(bmp == null || bmp.isRecycled()) return false;
	          	        
	        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, widthScreen, heightScreen, true);
	        // createScaledBitmap can return the same object when the size already matches, so the
	        // source is recycled only when a new bitmap was made.
	        if(scaledBitmap != bmp) bmp.recycle();
	        
	        // Convert/save to JPEG
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        if (scaledBitmap != null && !scaledBitmap.isRecycled()) 
	        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
	        else return false;
	        // The pixels are no longer needed once the JPEG bytes are in memory.
	        scaledBitmap.recycle();
	        	        
	        // Write to private files
	        File f = getFileStreamPath("background.jpg");
	        try {
	        	// A failure here is only printed; opening the stream below still creates or
	        	// truncates the file.
	        	f.createNewFile();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        // A FileNotFoundException from this constructor is caught by the outer handler, which
	        // returns false.
	        FileOutputStream fo = new FileOutputStream(f);
	        try {
	        	fo.write(bytes.toByteArray());
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	return false;
	        } finally {
	        	fo.close();
	        }
        
            return true;
		} catch (FileNotFoundException e) 
		{
			Log.e("Alnodex", "Couldn't decode uri!");
		}
		catch(java.lang.Exception ex)
		{
			Log.e("Alnodex", "Exception: " + ex.toString());   	
		}
		return false;
    }
    
    /**
     * Decodes in two passes to limit memory: first only the dimensions, then the pixels sampled
     * down by a power of two. When the source is larger than the screen, the result stays at least
     * screen-sized in both directions.
     */
    private Bitmap decodeUri(Uri selectedImage) throws IOException 
    {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating any pixels.
        o.inJustDecodeBounds = true;
    	
    	Display display = getWindowManager().getDefaultDisplay();
        int heightScreen = display.getHeight();
        int widthScreen = display.getWidth();
        
        Bitmap bitmap;
        
        // Decode image
        InputStream boundsStream = getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(boundsStream, null, o);
        boundsStream.close();
        final int REQUIRED_WIDTH=widthScreen;
        final int REQUIRED_HEIGHT=heightScreen;

        //Find the correct scale value. It should be the power of 2.
        int width_tmp=o.outWidth, height_tmp=o.outHeight;
        int scale=1;
        // Keeps halving while both halves still reach the screen size. With a 4000x3000 image on
        // an 800x480 screen: 2000x1500 (scale 2), then 1000x750 (scale 4); 500 is below 800, so
        // scale ends at 4. A source already smaller than the screen keeps scale 1.
        while(true){
            if(width_tmp/2<REQUIRED_WIDTH || height_tmp/2<REQUIRED_HEIGHT) {
                break;
            }
            width_tmp/=2;
            height_tmp/=2;
            scale*=2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize=scale;
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which is enough for an
        // opaque background photo.
        o2.inPreferredConfig = Bitmap.Config.RGB_565; 
        InputStream imageStream = getContentResolver().openInputStream(selectedImage);
        bitmap = BitmapFactory.decodeStream(imageStream, null, o2);
        imageStream.close();

        return bitmap;
    }
    
    /**
     * Builds a "brand/product/device" string from Build and checks it against a fixed list of
     * device identifiers; returns true only on an exact match.
     */
    public boolean hasImageCaptureBug() {
    	// list of known devices that have the bug
        ArrayList<String> devices = new ArrayList<String>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");

        return devices.contains(android.os.Build.BRAND + "/" + android.os.Build.PRODUCT + "/" + android.os.Build.DEVICE);
        		
    }
    
}
