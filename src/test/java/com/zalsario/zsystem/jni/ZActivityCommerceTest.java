/*
 * Tests ZActivityCommerce against a billing service installed into the Robolectric application.
 * The tests check which request bundles reach that service and what the engine receives through
 * onRequestCompleted. Each test gets a fresh activity, service and commerce object in setUp, and
 * tearDown shuts the commerce object down. Requests finish on a background task, so results are
 * collected by pumping the main looper in await rather than read straight away. A completion
 * record holds the id passed as makeRequest's second argument, then its first argument, then a
 * response code, then purchase data, as in makeRequest(0, 7, "sword") giving { 7, 0, 1, null }.
 */
package com.zalsario.zsystem.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import host.Device;
import host.Engine;
import host.MarketBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ZActivityCommerceTest {
    private Application app;
    private ZActivity activity;
    private MarketBillingService service;
    private ZActivityCommerce commerce;

    @Before
    public void setUp() {
        app = Device.setUp();
        activity = Robolectric.buildActivity(ZActivity.class).setup().get();
        service = MarketBillingService.install(app);
        commerce = new ZActivityCommerce(activity);
    }

    @After
    public void tearDown() {
        commerce.shutdown();
    }

    /**
     * Runs commerce.init on the engine thread and returns its code: 0 in the normal setup, or the
     * RESULT_SERVICE_UNAVAILABLE ordinal when the service cannot be bound.
     */
    private int init() {
        return Engine.onEngineThread(commerce::init);
    }

    /** Runs the main looper while the request task works, until the condition holds. */
    private static boolean await(BooleanSupplier condition) {
        // Gives up after five seconds and returns false. Each pass idles the main looper before
        // checking, so callbacks the background task posted there get delivered.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /**
     * Waits for at least count completions and returns the count-th one, counting from 1, so count
     * must be at least 1.
     */
    private static Object[] completed(int count) {
        assertTrue(await(() -> Engine.calls("onRequestCompleted").size() >= count));
        return Engine.calls("onRequestCompleted").get(count - 1);
    }

    /**
     * Lists, in send order, one value per recorded request of the given kind: ITEM_ID for
     * REQUEST_PURCHASE and NONCE for every other kind. String.valueOf turns a nonce into text, so
     * the tests compare it with "0".
     */
    private List<String> sent(String method) {
        List<String> found = new ArrayList<>();
        for (Bundle request : service.requests()) {
            if (method.equals(request.getString("BILLING_REQUEST"))) {
                found.add(String.valueOf(request.get(method.equals("REQUEST_PURCHASE") ? "ITEM_ID" : "NONCE")));
            }
        }
        return found;
    }

    /**
     * Has the service sign completed purchases with a fresh RSA private key, and gives the engine
     * the matching public key as Base64 without line breaks. It must run before init and
     * makeRequest so the key is set when purchase data arrives.
     */
    private void pay() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        service.completePurchases(keys.getPrivate());
        Engine.publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    @Test
    public void withoutTheServiceNothingIsSent() throws Exception {
        // Binding fails for this action. makeRequest still returns 0, but after a 300 ms wait no
        // bundle was sent and nothing completed.
        shadowOf(app).declareActionUnbindable(MarketBillingService.BIND_ACTION);
        assertEquals(ZCommerceService$ResponseCode.RESULT_SERVICE_UNAVAILABLE.ordinal(), init());
        assertEquals(0, commerce.makeRequest(0, 1, "sword"));
        Thread.sleep(300);
        assertTrue(service.requests().isEmpty());
        assertTrue(Engine.calls("onRequestCompleted").isEmpty());
    }

    @Test
    public void anUnpaidPurchaseIsCancelledBeforeTheNextStarts() throws Exception {
        // init sends exactly one CHECK_BILLING_SUPPORTED request.
        assertEquals(0, init());
        assertEquals(1, sent("CHECK_BILLING_SUPPORTED").size());
        assertEquals(0, commerce.makeRequest(0, 7, "sword"));
        assertEquals(0, commerce.makeRequest(0, 8, "shield"));
        // After the wait only "sword" has been sent: the second purchase stays queued while the
        // first is still open.
        Thread.sleep(300);
        assertEquals(List.of("sword"), sent("REQUEST_PURCHASE"));
        // Sending the pending intent starts the purchase screen for "sword". With no payment made,
        // request 7 completes with code 1, and only then is "shield" sent and completed the same
        // way.
        shadowOf(activity).getLastIntentSenderRequest().send();
        assertEquals("sword", shadowOf(app).getNextStartedActivity().getStringExtra("ITEM_ID"));
        assertArrayEquals(new Object[] { 7, 0, 1, null }, completed(1));
        assertArrayEquals(new Object[] { 8, 0, 1, null }, completed(2));
        assertEquals(List.of("sword", "shield"), sent("REQUEST_PURCHASE"));
    }

    @Test
    public void aPaidPurchaseIsVerifiedAndConfirmed() throws Exception {
        pay();
        init();
        commerce.makeRequest(0, 9, "sword");
        Object[] result = completed(1);
        assertEquals(9, result[0]);
        assertEquals(0, result[2]);
        assertTrue(((String) result[3]).contains("\"productId\":\"sword\""));
        // The purchase-information request carries a nonce other than 0, and the service sees
        // exactly one confirmation.
        assertNotEquals("0", sent("GET_PURCHASE_INFORMATION").get(0));
        assertTrue(await(() -> service.confirmedNotifications().size() == 1));
    }

    @Test
    public void purchaseDataThatFailsEndsTheRequestWithAnError() throws Exception {
        pay();
        // Swapping in an unrelated public key makes the signed data fail to check, so request 10
        // ends with the RESULT_ERROR ordinal and null data. The later restore is awaited to show
        // the task moved on, and still no confirmation was sent.
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Engine.publicKey = Base64.encodeToString(other.getPublic().getEncoded(), Base64.NO_WRAP);
        init();
        commerce.makeRequest(0, 10, "sword");
        assertArrayEquals(new Object[] { 10, 0, ZCommerceService$ResponseCode.RESULT_ERROR.ordinal(), null },
                completed(1));
        commerce.makeRequest(1, 11, null);
        assertTrue(await(() -> sent("RESTORE_TRANSACTIONS").size() == 1));
        assertTrue(service.confirmedNotifications().isEmpty());
    }

    @Test
    public void restoreAllAnswersWithNoPurchase() {
        init();
        // With no purchases, a restore completes with code 0 and null data, and its request
        // carries a nonce other than 0.
        commerce.makeRequest(1, 11, null);
        assertArrayEquals(new Object[] { 11, 1, 0, null }, completed(1));
        assertNotEquals("0", sent("RESTORE_TRANSACTIONS").get(0));
    }

    @Test
    public void refusalsAndFailuresEndTheRequest() {
        init();
        // The refused purchase ends with the code the service gave (4). A failed request ends with
        // 2. After shutdown one connection has been unbound, and makeRequest answers 2 at once.
        service.refuse("REQUEST_PURCHASE", 4);
        commerce.makeRequest(0, 12, "sword");
        assertArrayEquals(new Object[] { 12, 0, 4, null }, completed(1));
        service.failNextRequest();
        commerce.makeRequest(0, 13, "shield");
        assertArrayEquals(new Object[] { 13, 0, 2, null }, completed(2));

        commerce.shutdown();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(2, commerce.makeRequest(0, 14, "bow"));
    }
}
