package com.dalvatra.ibone.spawner;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Obfuscates the stored licence data with an AES key made from the salt, the package name and the
 * device id, so the data cannot be read, edited or carried to another device or app.
 */
public class LicenseKeyGenerator {

	// Every stored value starts with this text before it is encrypted; a value that does not
	// decrypt to it was not written with this key.
	private static final String HEADER = "com.dalvatra.ibone.spawner.LicenseKeyGenerator|";

	private Cipher encryptor;
	private Cipher decryptor;

	public LicenseKeyGenerator(byte[] salt, String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec((packageName + deviceId).toCharArray(), salt, 1024, 256);
			SecretKey key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptor.init(Cipher.ENCRYPT_MODE, key, iv);
			decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptor.init(Cipher.DECRYPT_MODE, key, iv);
		} catch (GeneralSecurityException ex) {
			throw new RuntimeException("No cipher for the licence data", ex);
		}
	}

	final synchronized String obfuscate(String original) {
		try {
			return Base64.encodeToString(encryptor.doFinal((HEADER + original).getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception ex) {
			throw new RuntimeException("Cannot obfuscate the licence data", ex);
		}
	}

	/** Returns null when nothing is stored or the value was not written with this key. */
	final synchronized String unobfuscate(String obfuscated) {
		if (obfuscated == null) return null;
		try {
			String plain = new String(decryptor.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), "UTF-8");
			return plain.startsWith(HEADER) ? plain.substring(HEADER.length()) : null;
		} catch (Exception ex) {
			return null;
		}
	}
}
