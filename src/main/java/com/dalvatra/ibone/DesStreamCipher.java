/*
 * Decrypts a DES/CBC/PKCS7-padded input stream into an output stream, using a session key given at
 * construction. The constructor sets up an encrypt cipher and a decrypt cipher with the same key
 * and IV. decryptStream wraps the input in a CipherInputStream and copies the plaintext through a
 * shared 1 KB buffer, then closes the output.
 */
package com.dalvatra.ibone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class DesStreamCipher {
	
	private Cipher encryptor;
	private Cipher decryptor;
	private SongSequence callback;
	private byte[] buffer;
	
	DesStreamCipher(SongSequence playbackReceiver, SecretKey sessionKey) {
		
		callback = playbackReceiver;
		buffer = new byte[1024];
		byte[] iv = new byte[8];
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		
		// Each setup exception is caught without action, so decryptStream relies on this init
		// having succeeded.
		try {
			encryptor = Cipher.getInstance("DES/CBC/PKCS7Padding");
			decryptor = Cipher.getInstance("DES/CBC/PKCS7Padding");
			encryptor.init(Cipher.ENCRYPT_MODE, sessionKey, ivSpec);
			decryptor.init(Cipher.DECRYPT_MODE, sessionKey, ivSpec);
		} catch (InvalidAlgorithmParameterException ex) {
		} catch (NoSuchPaddingException ex) {
		} catch (NoSuchAlgorithmException ex) {
		} catch (InvalidKeyException ex) {
		}
	}
	
	/**
	 * Copies until read returns -1; each pass writes the 0..1024 bytes just read. The input is not
	 * closed here. An IOException ends the copy silently. Because the buffer is a field, one call
	 * at a time per instance is assumed.
	 */
	public final void decryptStream(InputStream inputFile, OutputStream outputFile) {
		try {
			CipherInputStream cin = new CipherInputStream(inputFile, decryptor);
			int bytesRead;
			
			while((bytesRead = cin.read(buffer)) >= 0) {
				outputFile.write(buffer, 0, bytesRead);
			}
			
			outputFile.close();
		} catch(IOException ex) {
		}
	}
}
