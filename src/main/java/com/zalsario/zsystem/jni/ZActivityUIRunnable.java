/*
 * Runs a ZActivityUIRunner while holding the supplied lock, then signals the condition so that a
 * thread waiting on it can go on once the work is done.
 */
package com.zalsario.zsystem.jni;

import android.util.Log;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class ZActivityUIRunnable implements Runnable {

	public interface ZActivityUIRunner {
		void execute();
	}

	private ZActivityUIRunner runner = null;
	private Condition condition = null;
	private Lock lock = null;

	public ZActivityUIRunnable(ZActivityUIRunner runner, Lock lock,
			Condition condition) {
		this.runner = runner;
		this.lock = lock;
		this.condition = condition;
	}

	@Override
	public void run() {
		// With no runner, it returns without locking or signalling, so a waiter is never woken.
		if (this.runner == null) {
			Log.e("Z-System UI runner", "run() mRunner == null");
			return;
		}

		this.lock.lock();
		try {
			this.runner.execute();
			// The signal is sent while the lock is still held, and only when execute returns
			// normally; if it throws, finally releases the lock and no signal is sent.
			this.condition.signal();
		} finally {
			this.lock.unlock();
		}
	}
}
