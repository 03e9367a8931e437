package com.zalsario.zsystem.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Forwards the system shutdown broadcast to native code for as long as this object lives.
 */
public class ZActivityShutdownReceiver {

	static String LOG_TAG = "Z-System shutdown_receiver";

	private Context context = null;
	private BroadcastReceiver receiver = new ZActivityShutdownReceiver$1(this);

	public ZActivityShutdownReceiver(Context context) {
		this.context = context;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SHUTDOWN);
		this.context.registerReceiver(receiver, intentFilter);
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (null != receiver) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		super.finalize();
	}

	native public void onShutdown();
}
