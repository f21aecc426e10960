/*
 * Symmetric encryption and decryption of UTF-8 text, producing and reading Base64. The key's UTF-8
 * byte length picks the AES key size, so it must be 16, 24 or 32 bytes or init throws. Text from
 * encrypt decrypts only when the same key is passed to decrypt together with that key's UTF-8
 * bytes as the IV.
 */
package com.eldarex.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding over Base64 text, as the CMS web service expects. The key's UTF-8 bytes
 * are the AES key; encrypt uses them as the IV too, and decrypt takes the IV from its caller.
 */
public class AesCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public String encrypt(String plainText, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		// NO_WRAP keeps the Base64 on one line; decrypt's DEFAULT flag also accepts text with line
		// breaks.
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String cipherText, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
	}
}
