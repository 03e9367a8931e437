package com.zalsario.zsystem.jni;

/**
 * The concrete engine activity: the one that the manifest declares and that the background
 * notification brings back.
 */
public class ZActivity extends ZSystemActivity {
}
