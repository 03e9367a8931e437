/*
 * Routes window events for the activity: joystick motion goes straight to the input handler given
 * at construction, and each other callback is handed to the activity's method of the same name and
 * signature, returning its result. setActivityInput installs it as the window's callback on
 * HONEYCOMB_MR1 and later, so it stands between the window and the activity.
 */
package com.zalsario.zsystem.jni;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

class ZPlatformActivity$ZPlatformActivityWindowCallback implements Window.Callback
{
	private ZPlatformActivity owner;
	/**
	 * Receiver of each forwarded callback.
	 */
	private ZPlatformActivity activity = null;
	/**
	 * Captured once; a later setActivityInput builds a new callback rather than changing this one.
	 */
	private ZActivityInput activityInput = null;

	public ZPlatformActivity$ZPlatformActivityWindowCallback(ZPlatformActivity owner, ZPlatformActivity activityS, ZActivityInput activityInput)
	{
		this.owner = owner;
		this.activity = activityS;
		this.activityInput = activityInput;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		boolean result = false;

		// If the source is a joystick, handle the MotionEvent.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
		{
			// The source is tested with a mask on the joystick class bits, so any source in that
			// class qualifies, not only one exact value.
			final float axisX = event.getAxisValue(MotionEvent.AXIS_X);
			final float axisY = event.getAxisValue(MotionEvent.AXIS_Y);

			final float axisZ = event.getAxisValue(MotionEvent.AXIS_Z);
			final float axisRX = event.getAxisValue(MotionEvent.AXIS_RX);

			// Axes the device lacks read as 0, so all six are always passed on.
			final float axisRY = event.getAxisValue(MotionEvent.AXIS_RY);
			final float axisRZ = event.getAxisValue(MotionEvent.AXIS_RZ);

			// The handler's answer is returned as is, so false tells the window the event was not
			// consumed.
			result = activityInput.onJoystick(event.getDeviceId(), axisX, axisY, axisZ, axisRX, axisRY, axisRZ);
		}
		else
		{
			// Other generic motion, such as mouse hover or scroll, takes the activity's normal
			// route.
			result = activity.dispatchGenericMotionEvent(event);
		}

		return result;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Going back through the activity keeps its default key handling, which ends in onKeyDown
		// and onKeyUp.
		return activity.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event)
	{
		return activity.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
	{
		return activity.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Touch events that no view consumes reach onTouchEvent and from there handleTouchEvent.
		return activity.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event)
	{
		return activity.dispatchTrackballEvent(event);
	}

	@Override
	public void onActionModeFinished(android.view.ActionMode mode)
	{
		activity.onActionModeFinished(mode);
	}

	@Override
	public void onActionModeStarted(android.view.ActionMode mode)
	{
		activity.onActionModeStarted(mode);
	}

	@Override
	public void onAttachedToWindow()
	{
		activity.onAttachedToWindow();
	}

	@Override
	public void onContentChanged()
	{
		activity.onContentChanged();
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu)
	{
		return activity.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public View onCreatePanelView(int featureId)
	{
		return activity.onCreatePanelView(featureId);
	}

	@Override
	public void onDetachedFromWindow()
	{
		activity.onDetachedFromWindow();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		return activity.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		return activity.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu)
	{
		activity.onPanelClosed(featureId, menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu)
	{
		return activity.onPreparePanel(featureId, view, menu);
	}

	@Override
	public boolean onSearchRequested()
	{
		return activity.onSearchRequested();
	}

	@Override
	public boolean onSearchRequested(android.view.SearchEvent searchEvent)
	{
		return activity.onSearchRequested(searchEvent);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs)
	{
		activity.onWindowAttributesChanged(attrs);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Focus changes still reach the activity override, which reports them to native code.
		activity.onWindowFocusChanged(hasFocus);
	}

	@Override
	public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback)
	{
		return activity.onWindowStartingActionMode(callback);
	}

	@Override
	public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback, int type)
	{
		return activity.onWindowStartingActionMode(callback, type);
	}

}
