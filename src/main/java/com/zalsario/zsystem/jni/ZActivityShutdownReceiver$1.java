package com.zalsario.zsystem.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ZActivityShutdownReceiver$1 extends BroadcastReceiver {
    private ZActivityShutdownReceiver owner;

    ZActivityShutdownReceiver$1(ZActivityShutdownReceiver receiver) {
        super();
        this.owner = receiver;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Runs on the thread delivering the broadcast, before the native callback.
        Log.d(ZActivityShutdownReceiver.LOG_TAG, "Shutdown intent received: " + intent.getAction());
        this.owner.onShutdown();
    }
}
