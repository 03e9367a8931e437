package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's obfuscator (stubs/): the policy stand-in stores nothing.
 */
public class AESObfuscator {

    /**
     * Ignores its arguments; the library derives an AES key here.
     */
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
