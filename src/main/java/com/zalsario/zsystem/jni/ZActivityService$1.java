/*
 * Declares an empty package-private class with no members.
 */
package com.zalsario.zsystem.jni;

class ZActivityService$1 {
}
