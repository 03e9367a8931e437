/*
 * Forwards every broadcast it receives to the activity's native shutdown handler; PssActivity
 * registers it for ACTION_SHUTDOWN in onCreate.
 */
package com.ralverio.pssnative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShutdownReceiver extends BroadcastReceiver {
	private PssActivity activity = null;

	ShutdownReceiver(PssActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.activity.JNI_HandleOnShutdown();
	}
}
