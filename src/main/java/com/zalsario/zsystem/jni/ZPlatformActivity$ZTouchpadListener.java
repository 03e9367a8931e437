/*
 * Touch listener that the activity hands to native code in onCreate; it sends each event to
 * handleTouchEvent with touchpad handling allowed and always reports the event as consumed.
 */
package com.zalsario.zsystem.jni;

import android.view.MotionEvent;
import android.view.View;

class ZPlatformActivity$ZTouchpadListener implements View.OnTouchListener
{
	private ZPlatformActivity activity;

	public ZPlatformActivity$ZTouchpadListener(ZPlatformActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		activity.handleTouchEvent(event, true);
		
		return true;
	}

}
