/*
 * Runner body that turns keep-screen-on on or off for both the window's decor view and the
 * activity's surface view, then asks each to redraw and lay out again; setSystemString posts it to
 * the UI thread wrapped in a ZActivityUIRunnable and waits.
 */
package com.zalsario.zsystem.jni;

import android.view.View;

class ZPlatformActivity$ZSetKeepScreenOn implements ZActivityUIRunnable.ZActivityUIRunner
{
	private ZPlatformActivity owner;
	private ZPlatformActivity activity = null;
	private boolean keepScreenOn = false;
	
	ZPlatformActivity$ZSetKeepScreenOn(ZPlatformActivity owner, ZPlatformActivity activityS, boolean keepScreenOn)
	{
		this.owner = owner;
		this.activity = activityS;
		this.keepScreenOn = keepScreenOn;
	}
	
	@Override
	public final void execute()
	{
		View mainView = activity.getWindow().getDecorView();
		
		if (mainView != null)
		{
			mainView.setKeepScreenOn(keepScreenOn);
			mainView.invalidate();
			mainView.requestLayout();
		}
		
		// The surface view is null before the first onStart.
		if (activity.surfaceView != null)
		{
			activity.surfaceView.setKeepScreenOn(keepScreenOn);
			activity.surfaceView.invalidate();
			activity.surfaceView.requestLayout();
		}
	}
}
