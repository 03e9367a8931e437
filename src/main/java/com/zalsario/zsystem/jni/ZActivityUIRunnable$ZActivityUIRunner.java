package com.zalsario.zsystem.jni;

/**
 * Work that ZActivityUIRunnable runs under its lock.
 */
public interface ZActivityUIRunnable$ZActivityUIRunner {
	void execute();
}
