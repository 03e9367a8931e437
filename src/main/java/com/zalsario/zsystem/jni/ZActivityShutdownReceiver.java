/*
 * Forwards the system's ACTION_SHUTDOWN broadcast to native code. The constructor registers a
 * receiver on the given context straight away, and each intent it receives calls the native
 * onShutdown. finalize unregisters the receiver if it is still set.
 */
package com.zalsario.zsystem.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class ZActivityShutdownReceiver {

	static String LOG_TAG = "Z-System shutdown_receiver";

	private Context context = null;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG, "Shutdown intent received: " + intent.getAction());
			onShutdown();
		}
	};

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
			// Nulling the field makes sure the receiver is unregistered at most once.
			receiver = null;
		}
		super.finalize();
	}

	native public void onShutdown();
}
