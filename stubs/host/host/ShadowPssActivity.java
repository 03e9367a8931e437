/*
 * Answers PssActivity's native methods from Engine and records each call; JNI_SetLicenseData keeps
 * a copy of data given with a positive count.
 */
package host;

import com.ralverio.pssnative.PssActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for PssActivity's native methods: the entitlement id and the licence
 * data that it keeps (see Engine).
 */
@Implements(PssActivity.class)
public class ShadowPssActivity extends ShadowZPlatformActivity {

    @Implementation
    protected void JNI_InitActivity(String commitFileLocation) {
        Engine.record("JNI_InitActivity", commitFileLocation);
    }

    @Implementation
    protected String JNI_GetEntitlementID() {
        Engine.record("JNI_GetEntitlementID");
        return Engine.entitlementId;
    }

    @Implementation
    protected byte[] JNI_GetLicenseData() {
        Engine.record("JNI_GetLicenseData");
        return Engine.licenseData();
    }

    @Implementation
    protected boolean JNI_SetLicenseData(byte[] data, int numBytes) {
        Engine.record("JNI_SetLicenseData", data, numBytes);
        if (data == null || numBytes <= 0) {
            return false;
        }
        synchronized (Engine.class) {
            Engine.licenseData = data.clone();
        }
        return true;
    }

    @Implementation
    protected void JNI_HandleOnShutdown() {
        Engine.record("JNI_HandleOnShutdown");
    }
}
