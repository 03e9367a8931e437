package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Bridges the commerce service to native code; results cross as enum ordinals.
 */
public class ZActivityCommerce implements ZCommerceService$IZCommerceResponseHandler {

    private static String logTag = "Z-System";
    private ZCommerceService commerceService;
    private Activity activity;

    private Method startIntentSenderMethod;

    private static final Class[] intentSenderParamTypes = {
        IntentSender.class, Intent.class,
        int.class, int.class, int.class
    };

    /**
     * Reused on every launchIntentSender call; each call fills all five slots before invoke.
     */
    private Object[] intentSenderArgs = new Object[5];

    public ZActivityCommerce(Activity activity) {
        this.activity = activity;

        commerceService = new ZCommerceService();
    }

    /**
     * Initializes the commerce service for use.
     *
     * @return ordinal of the response code, ZCommerceService$ResponseCode.RESULT_OK if successful.
     */
    public int init() {

        // getMethod finds only public methods, inherited ones included; if none is found,
        // launchIntentSender falls back to PendingIntent.send.
        try {
            //See if startIntentSender flow is supported
            startIntentSenderMethod = activity.getClass().getMethod("startIntentSender", intentSenderParamTypes);
        } catch (SecurityException e) {
            startIntentSenderMethod = null;
        } catch (NoSuchMethodException e) {
            startIntentSenderMethod = null;
        }

        ZCommerceService$ResponseCode response = commerceService.initialize(activity, this);

        if (response != ZCommerceService$ResponseCode.RESULT_OK) {
            Log.e(logTag, "Commerce service failed to initialize");
            // Native code receives ordinals, so reordering ZCommerceService$ResponseCode changes
            // the meaning of these values.
            return response.ordinal();
        } else {
            // On success the service status is returned, not RESULT_OK.
            return commerceService.getStatus().ordinal();
        }
    }

    /**
     * Makes a request (refer to the RequestType for the request to make) to the commerce service.
     *
     * @param requestType type of request ordinal (refer to ZCommerceService$RequestType)
     * @param requestId local id assigned to the request
     * @param requestData request data
     * @return ordinal of the response code, ZCommerceService$ResponseCode.RESULT_OK if successful.
     */
    public int makeRequest(int requestType, int requestId, String requestData) {
        // requestType is an ordinal of ZCommerceService$RequestType and follows its declaration
        // order.
        ZCommerceService$ResponseCode response = commerceService.makeRequest(
                ZCommerceService$RequestType.fromOrdinal(requestType),
                requestId,
                requestData);
        return response.ordinal();
    }

    /**
     * Shutdown the commerceService
     */
    public void shutdown() {
        commerceService.shutdown();
    }

    @Override
    public native String getBase64PublicKey();

    @Override
    public native void onRequestCompleted(ZCommerceService$ZCommerceResponse response);

    @Override
    public final boolean launchIntentSender(PendingIntent pendingIntent, Intent fillInIntent) {
        //HACK: See if the activity already supports the intent sender flow by looking for startIntentSender
        if (startIntentSenderMethod != null) {
            Log.i(logTag, "Starting intent with intent sender");
            try {
                // reusing arg array
                intentSenderArgs[0] = pendingIntent.getIntentSender();
                intentSenderArgs[1] = fillInIntent;
                intentSenderArgs[2] = 0; // flagsMask
                intentSenderArgs[3] = 0; // flagsValues
                intentSenderArgs[4] = 0; // extraFlags
                // Failures thrown by startIntentSender arrive wrapped by invoke and are caught
                // below.
                startIntentSenderMethod.invoke(activity, intentSenderArgs);
                return true;
            } catch (Exception e) {
                Log.e(logTag, "error starting activity", e);
                return false;
            }
        } else {
            //Start with old way
            try {
                // 0 is the result code supplied to the sender.
                pendingIntent.send(activity, 0, fillInIntent);
                return true;
            } catch (PendingIntent.CanceledException e) {
                Log.e(logTag, "error starting activity", e);
                return false;
            }
        }
    }
}
