package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's policy (stubs/): the refusing stand-in server needs none.
 */
public class ServerManagedPolicy {

    /**
     * Ignores its arguments; the library loads saved licence state here.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
