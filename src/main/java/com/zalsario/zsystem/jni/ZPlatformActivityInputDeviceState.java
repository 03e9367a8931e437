/*
 * Package-private class with no fields or methods.
 */
package com.zalsario.zsystem.jni;

class ZPlatformActivityInputDeviceState {

} // End ZPlatformActivityInputDeviceState
