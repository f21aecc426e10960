/*
 * Computes a keyed SHA-256 signature of text and returns it as single-line Base64.
 */
package com.eldarex.crypto;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request's Time header for the CMS web service: Base64 of HMAC-SHA256 with the key.
 */
public class HmacSigner {

	public static String sign(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		// HMAC-SHA256 yields 32 bytes, so the result is always 44 Base64 characters.
		return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
