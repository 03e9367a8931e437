/*
 * Tests ZActivityLocation and ZActivityNetwork. For location, it checks how provider fixes,
 * descriptions and enable or status changes are forwarded to the engine. For network, it checks
 * how the trust store named by javax.net.ssl.trustStore is loaded and rendered as PEM text.
 * Location callbacks are delivered by idling the main looper after each simulated change.
 */
package com.zalsario.zsystem.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import host.Device;
import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZActivityLocationNetworkTest {
    private ZActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
        activity = Robolectric.buildActivity(ZActivity.class).setup().get();
    }

    /**
     * Builds a fix at fixed coordinates whose extras carry the satellite count, read back later as
     * the fourth onDeviceData argument.
     */
    private static Location fix(String provider, int satellites) {
        Location location = new Location(provider);
        location.setLatitude(48.1);
        location.setLongitude(11.6);
        Bundle extras = new Bundle();
        extras.putInt("satellites", satellites);
        location.setExtras(extras);
        return location;
    }

    @Test
    public void fixesAndProvidersReachTheEngine() {
        LocationManager manager = activity.getSystemService(LocationManager.class);
        ShadowLocationManager shadow = shadowOf(manager);
        // GPS is marked as needing satellites, and network as needing a network connection and
        // giving coarse accuracy at low power.
        shadow.setProviderProperties(LocationManager.GPS_PROVIDER, new ShadowLocationManager.ProviderProperties(
                false, true, false, false, true, true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE));
        shadow.setProviderProperties(LocationManager.NETWORK_PROVIDER, new ShadowLocationManager.ProviderProperties(
                true, false, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_COARSE));
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ZActivityLocation location = new ZActivityLocation(activity);

        // connect(2) registers a listener for GPS only. The fix's data call starts with that 2,
        // then 1 (the value onDeviceStatusChanged also uses for GPS), and carries the 7
        // satellites.
        assertTrue(location.connect(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertTrue(shadow.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        shadow.simulateLocation(fix(LocationManager.GPS_PROVIDER, 7));
        shadowOf(Looper.getMainLooper()).idle();
        Object[] data = Engine.calls("onDeviceData").get(0);
        assertEquals(2, data[0]);
        assertEquals(1, data[1]);
        assertEquals(7, data[3]);

        // getProviders(false) also counts disabled providers. getDevice succeeds for every index
        // below that count and fails at the count. One reported description must be 4, 3, true.
        int count = location.getDeviceCount();
        assertEquals(manager.getProviders(false).size(), count);
        for (int i = 0; i < count; i++) {
            assertTrue(location.getDevice(i));
        }
        assertFalse(location.getDevice(count));
        boolean sawNetwork = false;
        for (Object[] desc : Engine.calls("onDeviceDesc")) {
            sawNetwork |= desc[0].equals(4) && desc[1].equals(3) && desc[2].equals(true);
        }
        assertTrue(sawNetwork);

        // Disabling GPS reports { 1, false }, and an onStatusChanged with status 1 reports the
        // same.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] { 1, false }, Engine.calls("onDeviceStatusChanged").get(0));
        location.onStatusChanged(LocationManager.GPS_PROVIDER, 1, null);
        assertArrayEquals(new Object[] { 1, false }, Engine.calls("onDeviceStatusChanged").get(1));

        // disconnect removes every location listener.
        location.disconnect();
        assertTrue(shadow.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theTrustStoreIsGivenAsPem() throws Exception {
        // The store comes from the test resources. A path that does not exist makes LoadCACerts on
        // a fresh instance return false. The property is cleared in finally so later tests start
        // without it.
        File store = new File(getClass().getResource("/host/cacerts.p12").toURI());
        ZActivityNetwork network = new ZActivityNetwork();
        System.setProperty("javax.net.ssl.trustStore", store.getPath() + ".missing");
        try {
            assertFalse(new ZActivityNetwork().LoadCACerts());
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            assertTrue(network.LoadCACerts());
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
        }
        String pem = new String(network.GetCACertsPEM(), "US-ASCII");
        KeyStore keys = KeyStore.getInstance("pkcs12");
        keys.load(new FileInputStream(store), null);
        // Each certificate is expected as a "\n-----BEGIN CERTIFICATE-----\n" header, a MIME
        // Base64 body and the end line plus a blank line, in keystore alias order. Splitting drops
        // the trailing empty piece, so two certificates give two blocks.
        String[] blocks = pem.split("-----END CERTIFICATE-----\n\n");
        int i = 0;
        for (String alias : Collections.list(keys.aliases())) {
            Certificate certificate = keys.getCertificate(alias);
            String body = blocks[i++].replace("\n-----BEGIN CERTIFICATE-----\n", "");
            assertArrayEquals(certificate.getEncoded(), Base64.getMimeDecoder().decode(body));
        }
        assertEquals(2, i);
        assertEquals(2, blocks.length);

        // After ReleaseCACerts, GetCACertsPEM returns null.
        network.ReleaseCACerts();
        assertNull(network.GetCACertsPEM());
    }
}
