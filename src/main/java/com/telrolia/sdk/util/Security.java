package com.telrolia.sdk.util;

import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import priteRa.Hasher;

/**
 * Data protection used by the SDK: the DES form of the password kept in the account file, RSA with
 * the server's certificate for passwords on the wire, and MD5 digests. Failures are logged and give
 * null.
 */
public class Security {
	private static final String TAG = "Security";
	/** Key of the DES form of saved passwords (the account file and the pay pages use that form). */
	private static final byte[] DES_KEY = "TlrSdk01".getBytes(StandardCharsets.US_ASCII);
	private static final String DES = "DES/ECB/PKCS5Padding";
	private static final String RSA = "RSA/ECB/PKCS1Padding";

	/** DES, then Base64 without line breaks (so the result holds no ','). */
	public static String desEncode(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(DES);
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY)));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "desEncode", e);
			return null;
		}
	}

	public static String desDecode(String text) {
		if (text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(DES);
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY)));
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.e(TAG, "desDecode", e);
			return null;
		}
	}

	/** RSA with the server's public key, Base64; the server decrypts it with its private key. */
	public static String encryptByRsa(PublicKey key, String text) {
		if (key == null || text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(RSA);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "encryptByRsa", e);
			return null;
		}
	}

	/** Opens Base64 text that the server encrypted with its private key. */
	public static String decryptByRsa(PublicKey key, String text) {
		if (key == null || text == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(RSA);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.e(TAG, "decryptByRsa", e);
			return null;
		}
	}

	/** The public key of an X.509 certificate (DER or PEM). */
	public static PublicKey readFromCer(InputStream in) throws Exception {
		return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
	}

	/** MD5 of the UTF-8 text as 32 lower-case hex digits. */
	public static String md5(String text) {
		return new Hasher().hash(String.valueOf(text), 0);
	}
}
