/*
 * Exports the CA certificates of the trust store as one PEM byte stream. LoadCACerts loads the key
 * store named by javax.net.ssl.trustStore, falling back to java.home/etc/security/cacerts.bks. It
 * loads the store only once, then writes each certificate entry as Base64 between BEGIN and END
 * CERTIFICATE markers into a buffer. GetCACertsPEM returns a copy of that buffer, and
 * ReleaseCACerts drops the store and the buffer so the next load reopens the file.
 */
package com.zalsario.zsystem.jni;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class ZActivityNetwork {

	private static String LOG_TAG = "Z-System network";

	private static String BEGIN_MARKER = "-----BEGIN CERTIFICATE-----";
	private static String END_MARKER = "-----END CERTIFICATE-----";

	/**
	 * Each block opens on a new line, and a blank line follows each END marker.
	 */
	private static String beginSeparator = "\n" + BEGIN_MARKER + "\n";
	private static String endSeparator = "\n" + END_MARKER + "\n\n";
	private static String endSeparatorTail = END_MARKER + "\n\n";

	private KeyStore keyStore = null;
	private ByteArrayOutputStream buffer = null;
	private byte[] cachedBytes = null;

	public byte[] GetCACertsPEM() {

		// Returns null before any load, after release, or when nothing was written.
		if (this.buffer != null && this.buffer.size() > 0) {
			return this.buffer.toByteArray();
		}

		return null;
	}

	public boolean LoadCACerts() {
		try {
			// The store is opened only on the first call; later calls reuse it and write a new
			// buffer.
			if (keyStore == null) {
				keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

				char separator = File.separatorChar;
				String prvDir = System.getProperty("java.home") + separator + "etc" + separator + "security" + separator + "cacerts.bks";
				String prvLoc = System.getProperty("javax.net.ssl.trustStore", prvDir);

				Log.e(LOG_TAG, "LoadCACerts() : " + prvDir);
				Log.e(LOG_TAG, "LoadCACerts() : " + prvLoc);

				InputStream in = new FileInputStream(prvLoc);
				// With a null password, the store loads without an integrity check.
				keyStore.load(in, null);
			}

			int numberOfCerts = 0;

			// Enumerate the entries in the trust store
			Enumeration<String> aliases = keyStore.aliases();

			if (aliases.hasMoreElements()) {
				buffer = new ByteArrayOutputStream(256 * 1024);
			}

			byte[] beginSeparatorBytes = beginSeparator.getBytes();
			byte[] endSeparatorBytes = endSeparator.getBytes();
			byte[] endSeparatorTailBytes = endSeparatorTail.getBytes();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (keyStore.isCertificateEntry(alias)) {
					X509Certificate crt = (X509Certificate) keyStore
							.getCertificate(alias);

					byte[] raw_cert = crt.getEncoded();

					buffer.write(beginSeparatorBytes, 0,
							beginSeparatorBytes.length);

					// DEFAULT breaks lines at 76 characters and ends the output with a newline.
					byte[] base64 = Base64.encode(raw_cert, Base64.DEFAULT);

					buffer.write(base64, 0, base64.length);

					// If the Base64 already ends in a newline, only the END marker and blank line
					// are added, so no empty line comes before the marker.
					if (base64[base64.length - 1] == '\n') {
						buffer.write(endSeparatorTailBytes, 0,
								endSeparatorTailBytes.length);
					} else {
						buffer.write(endSeparatorBytes, 0,
								endSeparatorBytes.length);
					}

					numberOfCerts++;
				}
			}

			Log.e(LOG_TAG, "LoadCACerts() count: " + Integer.toString(numberOfCerts) + " size : " + this.buffer.size());
			return true;

		} catch (Exception e) {
			Log.e(LOG_TAG, "LoadCACerts() exception: " + e.toString());
			return false;
		}
	}

	public void ReleaseCACerts() {

		try {
			keyStore = null;
			buffer.close();
			buffer = null;
		} catch (Exception e) {
			Log.e(LOG_TAG, "ReleaseCACerts() exception: " + e.toString());
		}
	}
}
