/*
 * Hosts a native engine in an Android activity. onCreate reads library names from the manifest
 * meta-data, loads the platform library with System.load, and gets a native handle that later JNI
 * calls carry; lifecycle, configuration, layout, focus and surface callbacks are forwarded with
 * it. Each onStart builds a fresh SurfaceView as content and onStop detaches it. The public
 * setters for view mode, orientation, format and size record the new value, raise a pending flag
 * and post execute to the UI thread, blocking until it has run. lockSurface and unlockSurface let
 * a caller draw software frames into a bitmap that is copied to the surface.
 */
package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ZPlatformActivity extends Activity implements SurfaceHolder.Callback, ViewTreeObserver.OnGlobalLayoutListener, ZActivityUIRunnable.ZActivityUIRunner
{
	/**
	 * Package-visible so the keep-screen-on runner can reach it; replaced by each setUpSurface
	 * call.
	 */
	SurfaceView							surfaceView					= null;
	private boolean						destroyed					= false;
	/**
	 * Native handle from JNI_InitializeActivity; 0 means no native activity exists, before
	 * onCreate succeeds or after onDestroy.
	 */
	private int							activityHandle				= 0;
	private SurfaceHolder				surfaceHolder				= null;
	/**
	 * Per device (0 for screen touches, 1 for touchpad) and per pointer ID, the slot index
	 * reported to the input handler, or -1 when that pointer is not down; onCreate fills it with
	 * -1.
	 */
	private int							pointerSlots[][]			= new int[2][256];
	/**
	 * Per device and slot, whether a down pointer holds that slot; downs take the lowest free
	 * slot, so slot numbers stay small and are reused.
	 */
	private boolean						slotInUse[][]				= new boolean[2][256];
	/**
	 * Reused buffer for getLocationInWindow, avoiding an allocation on every layout pass.
	 */
	private final int					viewLocation[]				= new int[2];
	/**
	 * The last position and size sent to JNI_onLayoutChanged; they start at 0, so the first
	 * non-empty layout is always reported.
	 */
	private int							lastViewX					= 0;
	private int							lastViewY					= 0;
	private int							lastViewWidth				= 0;
	private int							lastViewHeight				= 0;
	/**
	 * Pixel format applied to the window and holder; it also picks the framebuffer bitmap config
	 * and is overwritten by each surfaceChanged.
	 */
	private int							windowFormat				= PixelFormat.RGB_565;
	private int							windowWidth					= 0;
	private int							windowHeight				= 0;
	private int							orientationCode				= 0;
	/**
	 * View mode from createView; 3 means push buffers on old releases and a centered wrap-content
	 * layout, anything else fills the window.
	 */
	private int							surfaceMode					= 1;
	/**
	 * The pending flags are set by the public setters on the calling thread and cleared by execute
	 * on the UI thread just before it acts on each one.
	 */
	private boolean						surfaceRecreatePending		= false;
	private boolean						orientationPending			= false;
	private boolean						formatPending				= false;
	private boolean						layoutPending				= false;
	/**
	 * Set in onCreate when the release is Gingerbread or later; onTouchEvent uses it to allow
	 * touchpad sources.
	 */
	private boolean						joystickEnabled				= false;
	private boolean						buttonOverloaded			= true;
	/**
	 * False until the first surfaceChanged after a surface appears, so that call also reports
	 * creation to native code.
	 */
	private boolean						surfaceReady				= false;
	protected ZActivityInput			input						= null;
	protected ZSystemActivity			systemActivity				= null;
	/**
	 * Software framebuffer handed out by lockSurface; sized to the locked canvas and recreated
	 * when that size changes.
	 */
	private Bitmap						framebuffer					= null;
	private Canvas						lockedCanvas				= null;
	/**
	 * True between a successful lockSurface and the matching unlockSurface.
	 */
	private boolean						canvasLocked				= false;
	private ZPlatformActivity$ZTouchpadListener	touchpadListener	= new ZPlatformActivity$ZTouchpadListener(this);

	/**
	 * Hook for subclasses; returning false from an override keeps onCreate from calling StartGame.
	 */
	protected boolean AllowGameStart()
	{
		return true;
	}
	
	/**
	 * Recycles any old framebuffer first, then makes one as large as the canvas. RGBA_8888 maps to
	 * ARGB_8888 and RGB_565 to RGB_565; any other window format leaves framebuffer null and
	 * returns false.
	 */
	private boolean createFramebufferBitmap(Canvas canvas)
	{
		if (framebuffer != null)
		{
			framebuffer.recycle();
			framebuffer = null;
		}

		Bitmap.Config bitmapConfig;

		if (windowFormat == PixelFormat.RGBA_8888)
		{
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		else if (windowFormat == PixelFormat.RGB_565)
		{
			bitmapConfig = Bitmap.Config.RGB_565;
		}
		else
		{
			Log.e("Z-System java-activity", "CreateFramebufferBitmap() -> Unsupported format");
			return false;
		}

		framebuffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), bitmapConfig);

		return framebuffer != null;
	}

	/**
	 * Returns the native handle for this activity, or 0 on failure, which makes onCreate finish
	 * the activity; the other native methods take that handle.
	 */
	private native int JNI_InitializeActivity(String appDataPath, String appStoragePath, String packageName, String systemActivityName, String appName, String platformPluginName, String nativeLibraryPath, AssetManager assets);
	
	private native void JNI_TerminateActivity(int activitiesHandle);
	
	private native byte[] JNI_onSaveInstanceState(int activitiesHandle);

	private native void JNI_onConfigurationChanged(int activitiesHandle);

	private native void JNI_onCreate(int activitiesHandle, byte[] savedState, int savedStateSize);

	private native void JNI_onDestroy(int activitiesHandle);

	private native void JNI_onLayoutChanged(int activitiesHandle, int viewX, int viewY, int viewWidth, int viewHeight);

	private native void JNI_onLowMemory(int activitiesHandle);

	private native void JNI_onPause(int activitiesHandle);

	private native void JNI_onResume(int activitiesHandle);

	private native void JNI_onStart(int activitiesHandle);

	private native void JNI_onSurfaceCreated(int activitiesHandle, SurfaceHolder surfaceHolder, int format, int width, int height);

	private native void JNI_onSurfaceChanged(int activitiesHandle, SurfaceHolder surfaceHolder, int format, int width, int height);

	private native void JNI_onSurfaceDestroyed(int activitiesHandle);

	private native void JNI_onSurfaceRedrawNeeded(int activitiesHandle, SurfaceHolder surfaceHolder);

	private native void JNI_onStop(int activitiesHandle);

	private native void JNI_onWindowFocusChanged(int activitiesHandle, boolean hasFocus);

	private native void JNI_TriggerStart(int activitiesHandle);
	
	private native boolean JNI_processTouchpadAsPointer(int activitiesHandle, ViewParent viewRoot, boolean value);
	
	private native boolean JNI_setTouchpadListener(int activitiesHandle, View.OnTouchListener onTouchListener);

	/**
	 * Throwable is caught because a failed System.load throws UnsatisfiedLinkError, an Error
	 * rather than an Exception. The path must be absolute.
	 */
	private static boolean loadActivityLibrary(String path)
	{
		Throwable exception = null;

		try
		{
			System.load(path);
			return true;
		}
		catch (Throwable ex)
		{
			exception = ex;
		}

		if (exception != null)
		{
			Log.e("Z-System java-activity", "Failed to load activity library: " + exception);
		}

		return false;
	}

	/* creates a new SurfaceView and makes it the content view */
	private void setUpSurface()
	{
		// A new view and holder each time; execute and onStop detach the previous view from its
		// parent.
		surfaceView = new SurfaceView(this);

		surfaceHolder = surfaceView.getHolder();
		// The surface follows the layout size until setWindowLayout sets a fixed size.
		surfaceHolder.setSizeFromLayout();
		
		// Surface types are only set on releases up to HONEYCOMB_MR1; later ones choose the buffer
		// type themselves.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			/* mode 3 is the push-buffer mode */
			if (surfaceMode == 3)
			{
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			else
			{
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			}
		}

		// Orientation is requested before any content is set. Each isFinishing check below stops
		// setup once the activity is on its way out, leaving the new view unattached.
		setRequestedOrientation(orientationCode);
	
		if (isFinishing())
		{
			return;
		}

		// Window and holder get the same format so the surface matches the window.
		getWindow().setFormat(windowFormat);
		surfaceHolder.setFormat(windowFormat);
		// Registers this activity for create, change and destroy callbacks on the new holder.
		surfaceHolder.addCallback(this);

		if (isFinishing())
		{
			return;
		}

		if (surfaceMode == 3)
		{
			// In mode 3 the view sits in a centered wrap-content layout, so a fixed size smaller
			// than the window stays centered instead of being scaled to fill it.
			LinearLayout layout = new LinearLayout(this);
	
			layout.setGravity(Gravity.CENTER);
			layout.addView(surfaceView);
			setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		else
		{
			setContentView(surfaceView);
		}
		
		surfaceView.requestFocus();
		
		ViewTreeObserver vto = surfaceView.getViewTreeObserver();

		// onGlobalLayout reports this view's position and size to native code. The listener that
		// an earlier view left on the window is taken off first, so it is registered once.
		vto.removeGlobalOnLayoutListener(this);
		vto.addOnGlobalLayoutListener(this);
		// Every rebuild turns keep-screen-on back on for the new view, whatever setSystemString
		// set before.
		surfaceView.setKeepScreenOn(true);
	}

	/**
	 * Clears buttonOverloaded, so IsButtonMeaningOverloaded returns false from then on, and itself
	 * always returns false.
	 */
	protected boolean IsBOK()
	{
		buttonOverloaded = false;
	
		return false;
	}
	
	protected boolean IsButtonMeaningOverloaded()
	{
		return buttonOverloaded;
	}
	
	/**
	 * Asks native code to start; onCreate calls it when AllowGameStart allows.
	 */
	protected void StartGame()
	{
		JNI_TriggerStart(activityHandle);
	}
	
	/**
	 * Runs on the UI thread for createView, setOrientation, setWindowFormat and setWindowLayout,
	 * applying pending changes in a fixed order: rebuild the surface, orientation, format, fixed
	 * size, then redraw. Each flag is cleared before its change is made. Once the activity is
	 * finishing, the method returns at the next check and any later flags stay set.
	 */
	@Override
	public final void execute()
	{
		if (surfaceRecreatePending)
		{
			surfaceRecreatePending = false;

			if (surfaceView != null)
			{
				// The old view must leave its parent before setUpSurface puts a new one in the
				// content.
				ViewGroup viewGroup = (ViewGroup) surfaceView.getParent();

				if (viewGroup != null)
				{
					viewGroup.removeView(surfaceView);
				}
			}

			setUpSurface();
		}

		if (isFinishing())
		{
			return;
		}

		if (orientationPending)
		{
			orientationPending = false;
			setRequestedOrientation(orientationCode);
		}

		if (isFinishing())
		{
			return;
		}

		if (formatPending)
		{
			formatPending = false;
			getWindow().setFormat(windowFormat);

			if (surfaceHolder != null)
			{
				surfaceHolder.setFormat(windowFormat);
			}
		}

		if (isFinishing())
		{
			return;
		}

		if (layoutPending)
		{
			layoutPending = false;

			// With no holder yet the size stays stored but is not applied here.
			if (surfaceHolder != null)
			{
				surfaceHolder.setFixedSize(windowWidth, windowHeight);
			}
		}

		if (isFinishing())
		{
			return;
		}

		if (surfaceView != null)
		{
			surfaceView.invalidate();
		}
	}

	/**
	 * Maps Android pointer IDs to small per-device slots and reports downs, moves, ups and cancels
	 * to the input handler. Returns false when there is no handler or the action names a pointer
	 * index past the pointer count; otherwise true, even for actions it ignores.
	 */
	public final boolean handleTouchEvent(MotionEvent event, boolean canBeTouchpad)
	{
		boolean result = false;
		final int action = event.getAction();
		final int numberOfPointers = event.getPointerCount();
		final int actionCode = action & MotionEvent.ACTION_MASK;
		int pointerIndex = 0;
		int pointerID = 0;

		if ((actionCode == MotionEvent.ACTION_POINTER_DOWN) || (actionCode == MotionEvent.ACTION_POINTER_UP))
		{
			/* the index of the pointer that went down or up is encoded in the action */
			pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

			// An action of 0x0105 gives action code 5, ACTION_POINTER_DOWN, and pointer index 1;
			// an index outside the event's pointers ends the call with false.
			if (pointerIndex >= numberOfPointers)
			{
				return result;
			}
			else
			{
				pointerID = event.getPointerId(pointerIndex);
			}
		}
		else
		{
			// For other actions the first pointer stands for the event; ACTION_MOVE and
			// ACTION_CANCEL walk all pointers below.
			pointerID = event.getPointerId(0);
		}

		// Only an exact touchpad source, with touchpad handling allowed by the caller, uses the
		// second slot table.
		boolean fromTouchpad = (canBeTouchpad && (event.getSource() == InputDevice.SOURCE_TOUCHPAD));
		int deviceID = fromTouchpad ? 1 : 0;

		if (input != null)
		{
			result = true;

			switch (actionCode)
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					// Takes the lowest free slot. With pointers 0 and 1 down in slots 0 and 1,
					// lifting pointer 0 frees slot 0, so pointer 2 going down next gets slot 0.
					pointerSlots[deviceID][pointerID] = 0;

					while (slotInUse[deviceID][pointerSlots[deviceID][pointerID]])
					{
						pointerSlots[deviceID][pointerID]++;
					}

					slotInUse[deviceID][pointerSlots[deviceID][pointerID]] = true;

					input.onTouchDown(deviceID, pointerSlots[deviceID][pointerID], (int) event.getX(pointerIndex), (int) event.getY(pointerIndex), event.getSize(pointerIndex));
					break;
				}

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				{
					// An up for a pointer with no slot, such as one already cancelled, is ignored;
					// the final argument 0 marks a normal release.
					if (pointerSlots[deviceID][pointerID] != -1)
					{
						int lastSlot = pointerSlots[deviceID][pointerID];

						slotInUse[deviceID][pointerSlots[deviceID][pointerID]] = false;
						pointerSlots[deviceID][pointerID] = -1;
						input.onTouchUp(deviceID, lastSlot, (int) event.getX(pointerIndex), (int) event.getY(pointerIndex), event.getSize(pointerIndex), 0);
					}
					break;
				}

				case MotionEvent.ACTION_MOVE:
				{
					int currentPointerID;
					int index = 0;

					for (index = 0; index < numberOfPointers; ++index)
					{
						currentPointerID = event.getPointerId(index);

						// Pointers without a slot are skipped.
						if (pointerSlots[deviceID][currentPointerID] != -1)
						{
							input.onTouchMove(deviceID, pointerSlots[deviceID][currentPointerID], (int) event.getX(index), (int) event.getY(index), event.getSize(index));
						}
					}

					break;
				}

				// Cancel releases every pointer still in the event and reports each with a final
				// argument of 1.
				case MotionEvent.ACTION_CANCEL:
				{
					int currentPointerID;
					int index = 0;

					for (index = 0; index < numberOfPointers; ++index)
					{
						currentPointerID = event.getPointerId(index);

						if (pointerSlots[deviceID][currentPointerID] != -1)
						{
							int lastSlot = pointerSlots[deviceID][currentPointerID];

							slotInUse[deviceID][pointerSlots[deviceID][currentPointerID]] = false;
							pointerSlots[deviceID][currentPointerID] = -1;
							input.onTouchUp(deviceID, lastSlot, (int) event.getX(index), (int) event.getY(index), event.getSize(index), 1);
						}
					}

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Maps orientation 1 to landscape, 2 to portrait, 3 to reverse landscape and 4 to reverse
	 * portrait; any other value leaves it unspecified. Always asks for a full surface rebuild,
	 * then blocks until execute has run on the UI thread.
	 */
	public void createView(int mode, final int orientation, final int format)
	{
		windowFormat = format;
		orientationCode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		switch (orientation)
		{
			case 1:
			{
				orientationCode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

				break;
			}

			case 2:
			{
				orientationCode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

				break;
			}

			case 3:
			{
				orientationCode = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

				break;
			}

			case 4:
			{
				orientationCode = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

				break;
			}
		}

		surfaceMode = mode;
		surfaceRecreatePending = true;

		/* do not return until changes have been implemented */
		Lock locker = new ReentrantLock();
		final Condition lockIsPicked = locker.newCondition();

		// The lock is held before posting; awaiting the condition releases it while waiting and
		// retakes it before returning, and the finally block lets it go.
		locker.lock();

		ZActivityUIRunnable command = new ZActivityUIRunnable(this, locker, lockIsPicked);

		try
		{
			runOnUiThread(command);
			lockIsPicked.awaitUninterruptibly();
		}
		catch (Exception e)
		{
			Log.i("Z-System java-activity", "ZPlatformActivity::createView() : " + e.toString());
		}
		finally
		{
			locker.unlock();
		}
	}

	public int getWindowFormat()
	{
		return windowFormat;
	}

	/**
	 * Locks the surface's canvas and returns the framebuffer bitmap for the caller to draw into;
	 * the canvas stays locked until unlockSurface copies the bitmap and posts it. Returns null,
	 * with no canvas left locked, when there is no holder, surface, canvas or bitmap.
	 */
	public Bitmap lockSurface()
	{
		/* the framebuffer Bitmap is drawn into the Canvas when the surface
		 * is unlocked
		 */
		Bitmap result = null;

		if (surfaceHolder == null)
		{
			Log.e("Z-System java-activity", "lockSurface() -> SurfaceHolder is invalid");
			return result;
		}

		Surface surface = surfaceHolder.getSurface();

		if (surface == null)
		{
			Log.e("Z-System java-activity", "lockSurface() -> Surface is invalid");
			return result;
		}

		try
		{
			lockedCanvas = surface.lockCanvas(null);
		}
		catch (Exception e)
		{
			Log.e("Z-System java-activity", "lockSurface() -> Out of memory");
		}

		if (lockedCanvas == null)
		{
			Log.e("Z-System java-activity", "lockSurface() -> Canvas is invalid");
			return result;
		}

		canvasLocked = true;

		// A 480x800 canvas after an 800x480 one recreates the bitmap; equal sizes reuse it.
		if (framebuffer == null)
		{
			createFramebufferBitmap(lockedCanvas);
		}
		else
		{
			/* recreate the bitmap if the canvas size changed */
			if ((framebuffer.getHeight() != lockedCanvas.getHeight()) || (framebuffer.getWidth() != lockedCanvas.getWidth()))
			{
				createFramebufferBitmap(lockedCanvas);
			}
		}

		if (framebuffer == null)
		{
			surface.unlockCanvas(lockedCanvas);
			lockedCanvas = null;
			canvasLocked = false;
			Log.e("Z-System java-activity", "lockSurface() -> Bitmap is invalid");
		}
		else
		{
			result = framebuffer;
		}

		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Native calls are skipped once onDestroy has started.
		if (destroyed == false)
		{
			JNI_onConfigurationChanged(activityHandle);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Defaults used when the manifest meta-data lacks a key.
		String activityPlatformName = "zplatform";
		String activityGameName = "default";
		String activityPluginName = "zcryptoplugin_android";
		String appLibFolder = "/data/data/" + getPackageName() + "/lib/";
		String activityLibraryPath = "";

		try
		{
			// Any failure reading the activity's meta-data, such as a missing component, finishes
			// the activity.
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA);

			if (activityInfo.metaData != null)
			{
				String name = activityInfo.metaData.getString("zsystem.activity.lib_platform_name");

				if (name != null)
				{
					activityPlatformName = name;
				}

				name = activityInfo.metaData.getString("zsystem.activity.lib_game_name");

				if (name != null)
				{
					activityGameName = name;
				}

				name = activityInfo.metaData.getString("zsystem.activity.lib_crypto_name");

				if (name != null)
				{
					activityPluginName = name;
				}

				// The folder name is joined straight to the file name, so it must end with a path
				// separator.
				activityLibraryPath = activityInfo.metaData.getString("zsystem.activity.lib_folder_name");

				if (activityLibraryPath == null)
				{
					activityLibraryPath = "/system/lib/";
				}
			}
			else
			{
				activityLibraryPath = "/system/lib/";
			}
		}
		catch (Exception e)
		{
			Log.e("Z-System java-activity", "No activity library name in manifest: " + e.getMessage());
			super.onCreate(savedInstanceState);
			finish();
			return;
		}


		// Platform name zplatform in folder /system/lib/ gives /system/lib/libzplatform.so.
		String activityLibraryName = activityLibraryPath + "lib" + activityPlatformName + ".so";

		if (activityPlatformName.equals("zplatform") && "/system/lib/".equals(activityLibraryPath))
		{
			Log.e("Z-System java-activity", "!!!Attempting to load default named activity library from system library path.  This is not recommended!!!");
		}

		boolean isLibLoaded = false;

		// A folder given as an empty string skips the first attempt.
		if (activityLibraryPath.isEmpty() == false)
		{
			Log.d("Z-System java-activity", "Loading library=" + activityLibraryName);
			isLibLoaded = loadActivityLibrary(activityLibraryName);
			if (isLibLoaded == false)
			{
				Log.e("Z-System java-activity", "Activity library(" + activityLibraryName + ") failed to load");
			}
		}
		if (isLibLoaded == false)
		{
			// Fallback to the same file name under the app's own lib folder; if that fails too,
			// the activity finishes.
			String libName = appLibFolder + "lib" + activityPlatformName + ".so";

			Log.d("Z-System java-activity", "Loading library=" + libName);
			if (loadActivityLibrary(libName) == false)
			{
				Log.e("Z-System java-activity", "Activity library(" + libName + ") failed to load. Exiting");
				// super.onCreate is called on every exit path because Activity requires it even
				// when finishing at once.
				super.onCreate(savedInstanceState);
				finish();
				return;
			}
		}

		// Every pointer starts with no slot and every slot free.
		for (int deviceID = 0; deviceID < 2; deviceID++)
		{
			for (int pointerID = 0; pointerID < 256; pointerID++)
			{
				pointerSlots[deviceID][pointerID] = -1;
				slotInUse[deviceID][pointerID] = false;
			}
		}

		getWindow().getDecorView().setKeepScreenOn(true);

		joystickEnabled = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);

		ApplicationInfo appInfo = this.getApplicationContext().getApplicationInfo();

		if (appInfo != null)
		{
			if (appInfo.sourceDir != null)
			{
				android.util.Log.d("Z-System java-activity", "sourceDir=" + appInfo.sourceDir);
			}
			if (appInfo.publicSourceDir != null)
			{
				android.util.Log.d("Z-System java-activity", "publicSourceDir=" + appInfo.publicSourceDir);
			}
			if (appInfo.processName != null)
			{
				android.util.Log.d("Z-System java-activity", "processName=" + appInfo.processName);
			}
			if (appInfo.dataDir != null)
			{
				android.util.Log.d("Z-System java-activity", "dataDir=" + appInfo.dataDir);
			}
		}
		
		android.util.Log.d("Z-System java-activity", "PackageName=" + getPackageName());

		// Passes the app data and external storage folders, the package name, the three library
		// names and the library folder.
		activityHandle = JNI_InitializeActivity(new String("/data/data/" + getPackageName()), new String("/sdcard/Android/data/" + getPackageName())
				, getPackageName(), activityPlatformName, activityGameName, activityPluginName, activityLibraryPath, getAssets());

		if (activityHandle == 0)
		{
			Log.e("Z-System java-activity", "JNI_InitializeActivity returned 0, exit");
			super.onCreate(savedInstanceState);
			finish();
		}
		else
		{
			byte[] savedState = null;
			int savedStateSize = 0;

			if (savedInstanceState != null)
			{
				// Restores the bytes onSaveInstanceState stored under the same key; with no bundle
				// or no entry, native code gets null and size 0.
				savedState = savedInstanceState.getByteArray("zsystem.activity.state");

				if (savedState != null)
				{
					savedStateSize = savedState.length;
				}
			}

			// Native onCreate runs before the Activity's own onCreate.
			JNI_onCreate(activityHandle, savedState, savedStateSize);
			super.onCreate(savedInstanceState);
			// The touchpad listener is handed to native code before the game may start.
			JNI_setTouchpadListener(activityHandle, touchpadListener);
			if (AllowGameStart())
			{
				StartGame();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Set first so surface, layout and focus callbacks that arrive during teardown skip native
		// calls.
		destroyed = true;

		// A failed onCreate leaves no native activity, and perhaps no native library, to tear down.
		if (activityHandle == 0)
		{
			super.onDestroy();
			return;
		}

		// Native code hears of surface loss whether or not a holder exists; dropping the holder
		// makes lockSurface and unlockSurface fail from here on.
		if (surfaceHolder != null)
		{
			JNI_onSurfaceDestroyed(activityHandle);

			surfaceHolder = null;
		}
		else
		{
			JNI_onSurfaceDestroyed(activityHandle);
		}
		super.onDestroy();

		// Native destroy and terminate run after the Activity's onDestroy; the handle is then
		// cleared.
		JNI_onDestroy(activityHandle);
		JNI_TerminateActivity(activityHandle);
		
		activityHandle = 0;
	}

	/**
	 * Reports the surface view's window position and size to native code only when one of them
	 * changed since the last report.
	 */
	@Override
	public void onGlobalLayout()
	{
		if (destroyed == false)
		{
			surfaceView.getLocationInWindow(viewLocation);

			int currentViewWidth = surfaceView.getWidth();
			int currentViewHeight = surfaceView.getHeight();

			if ((viewLocation[0] != lastViewX) || (viewLocation[1] != lastViewY) || (currentViewWidth != lastViewWidth) || (currentViewHeight != lastViewHeight))
			{
				lastViewX = viewLocation[0];
				lastViewY = viewLocation[1];
				lastViewWidth = currentViewWidth;
				lastViewHeight = currentViewHeight;
				JNI_onLayoutChanged(activityHandle, lastViewX, lastViewY, lastViewWidth, lastViewHeight);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		if (input != null)
		{
			result = input.onKeyDown(event.getDeviceId(), keyCode, event.getScanCode(), event.getMetaState());
			// Volume keys return false even when native code handled them, so the system still
			// changes the volume.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
			{
				result = false;
			}
	
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = false;

		if (input != null)
		{
			// The cancel state is passed as 1 or 0.
			result = input.onKeyUp(event.getDeviceId(), keyCode, event.getScanCode(), event.isCanceled() ? 1 : 0, event.getMetaState());
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
			{
				result = false;
			}
	
		}

		return result;
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		if (destroyed == false)
		{
			JNI_onLowMemory(activityHandle);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		JNI_onPause(activityHandle);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		JNI_onResume(activityHandle);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Native state, when present, goes under the key onCreate reads back.
		byte[] state = JNI_onSaveInstanceState(activityHandle);

		if (state != null)
		{
			outState.putByteArray("zsystem.activity.state", state);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// A new surface view is built on each start, and onStop detaches it.
		setUpSurface();

		JNI_onStart(activityHandle);
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (surfaceView != null) {
			ViewGroup viewGroup = (ViewGroup) surfaceView.getParent();

			if (viewGroup != null) {
				viewGroup.removeView(surfaceView);
			}
		}

		JNI_onStop(activityHandle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touchpad sources count as such only on releases where joystickEnabled is set.
		return handleTouchEvent(event, joystickEnabled);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (destroyed == false)
		{
			JNI_onWindowFocusChanged(activityHandle, hasFocus);
		}
	}

	/**
	 * On HONEYCOMB_MR1 and later, installs a window callback that sends joystick motion to this
	 * handler and passes everything else back to the activity.
	 */
	public void setActivityInput(ZActivityInput aInput)
	{
		input = aInput;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			getWindow().setCallback(new ZPlatformActivity$ZPlatformActivityWindowCallback(this, this, input));
		}
	}

	public void setOrientation(int orientation)
	{
		// Compares with the orientation currently requested; if equal, returns at once without
		// posting to the UI thread.
		int currentOrientation = getRequestedOrientation();
		int newOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		switch (orientation)
		{
			case 1:
			{
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

				break;
			}

			case 2:
			{
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

				break;
			}

			case 3:
			{
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;

				break;
			}

			case 4:
			{
				newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

				break;
			}
		}

		if (newOrientation != currentOrientation)
		{
			orientationCode = newOrientation;
			orientationPending = true;

			/* do not return until changes have been implemented */
			Lock locker = new ReentrantLock();
			final Condition lockIsPicked = locker.newCondition();

			locker.lock();

			ZActivityUIRunnable command = new ZActivityUIRunnable(this, locker, lockIsPicked);

			try
			{
				runOnUiThread(command);
				lockIsPicked.awaitUninterruptibly();
			}
			catch (Exception e)
			{
				Log.e("Z-System java-activity", "ZPlatformActivity::setOrientation() : " + e.toString());
			}
			finally
			{
				locker.unlock();
			}
		}
	}

	/**
	 * Only key 27 is handled and returns true; any other key returns false. A trimmed value of
	 * true in any case, or 1, turns keep-screen-on on; anything else turns it off.
	 */
	public boolean setSystemString(int key, String value)
	{
		boolean result = false;

		switch (key)
		{
			/* keep screen on */
			case 27:
			{
				String value2 = value.trim();
				boolean keepScreenOn = value2.equalsIgnoreCase("true") || value2.equals("1");
				ZPlatformActivity$ZSetKeepScreenOn call = new ZPlatformActivity$ZSetKeepScreenOn(this, this, keepScreenOn);
				Lock locker = new ReentrantLock();
				final Condition lockIsPicked = locker.newCondition();
		
				locker.lock();
		
				try
				{
					runOnUiThread(new ZActivityUIRunnable(call, locker, lockIsPicked));
					// This wait can be interrupted; the exception is logged and the method still
					// returns true.
					lockIsPicked.await();
				}
				catch (Exception e)
				{
					Log.e("Z-System java-activity", "ZPlatformActivity::setSystemString() : " + e.toString());
				}
				finally
				{
					locker.unlock();
				}

				result = true;

				break;
			}
		}

		return result;
	}

	/**
	 * Stores the format, then blocks until execute has applied it to the window and, if present,
	 * the holder.
	 */
	public void setWindowFormat(int format)
	{
		windowFormat = format;
		formatPending = true;

		/* do not return until changes have been implemented */
		Lock locker = new ReentrantLock();
		final Condition lockIsPicked = locker.newCondition();

		locker.lock();

		ZActivityUIRunnable command = new ZActivityUIRunnable(this, locker, lockIsPicked);

		try
		{
			runOnUiThread(command);
			lockIsPicked.awaitUninterruptibly();
		}
		catch (Exception e)
		{
			Log.i("Z-System java-activity", "ZPlatformActivity::setWindowFormat() : " + e.toString());
		}
		finally
		{
			locker.unlock();
		}
	}

	/**
	 * Stores the size, then blocks until execute has given it to the holder as a fixed size.
	 */
	public void setWindowLayout(int width, int height)
	{
		windowWidth = width;
		windowHeight = height;
		layoutPending = true;

		/* do not return until changes have been implemented */
		Lock locker = new ReentrantLock();
		final Condition lockIsPicked = locker.newCondition();

		locker.lock();

		ZActivityUIRunnable command = new ZActivityUIRunnable(this, locker, lockIsPicked);

		try
		{
			runOnUiThread(command);
			lockIsPicked.awaitUninterruptibly();
		}
		catch (Exception e)
		{
			Log.e("Z-System java-activity", "ZPlatformActivity::setWindowLayout() : " + e.toString());
		}
		finally
		{
			locker.unlock();
		}
	}

	/**
	 * Each change records the new format and size. The first change after a surface appears also
	 * reports creation, so native code sees created before changed.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		windowFormat = format;
		windowWidth = width;
		windowHeight = height;

		if (surfaceReady == false)
		{
			surfaceReady = true;

			if (destroyed == false)
			{
				JNI_onSurfaceCreated(activityHandle, holder, format, width, height);
			}
		}

		if (destroyed == false)
		{
			JNI_onSurfaceChanged(activityHandle, holder, format, width, height);
		}
	}

	/**
	 * Native creation is reported from surfaceChanged, not here; this only asks native code to
	 * treat touchpad input as pointer input through the window root's parent, logging each
	 * failure.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			View rootView = getWindow().getDecorView().getRootView();
			
			if (rootView != null) {
				ViewParent viewRoot = rootView.getParent();
				
				if (viewRoot != null) {
					if (!JNI_processTouchpadAsPointer(activityHandle,viewRoot,true)) {
						Log.i("Z-System java-activity", "JNI_processTouchpadAsPointer() returned false");
					}
				} else {
					Log.i("Z-System java-activity", "Unable to get ViewRoot");
				}
			} else {
				Log.i("Z-System java-activity", "Unable to get root View");

			}
		} catch (Exception e) {
			Log.e("Z-System java-activity", "Unable to set processTouchpadAsPointer: " + e.toString());
		}
	}


	/**
	 * Clears surfaceReady so the next surfaceChanged reports a new surface.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceReady = false;

		if (destroyed == false)
		{
			JNI_onSurfaceDestroyed(activityHandle);
		}
	}

	/**
	 * Draws the framebuffer at the top left of the canvas taken by lockSurface and posts it.
	 * Returns false on a missing holder, surface, canvas or bitmap; with no bitmap a locked canvas
	 * is still unlocked without posting.
	 */
	public boolean unlockSurface()
	{
		boolean result = false;

		if (surfaceHolder == null)
		{
			Log.e("Z-System java-activity", "unlockSurface() -> SurfaceHolder is invalid");
			return result;
		}

		Surface surface = surfaceHolder.getSurface();

		if (surface == null)
		{
			Log.e("Z-System java-activity", "unlockSurface() -> Surface is invalid");
			return result;
		}

		if (lockedCanvas == null)
		{
			Log.e("Z-System java-activity", "unlockSurface() -> Canvas is invalid");

			if (canvasLocked)
			{
				canvasLocked = false;
			}

			return result;
		}

		if (framebuffer == null)
		{
			Log.e("Z-System java-activity", "unlockSurface() -> Bitmap is invalid");

			if (canvasLocked)
			{
				surface.unlockCanvas(lockedCanvas);
				lockedCanvas = null;
				canvasLocked = false;
			}

			return result;
		}

		/* copy the framebuffer bitmap into the locked canvas */
		lockedCanvas.drawBitmap(framebuffer, 0.0f, 0.0f, null);

		surface.unlockCanvasAndPost(lockedCanvas);
		canvasLocked = false;
		lockedCanvas = null;
		result = true;

		return result;
	}
}
