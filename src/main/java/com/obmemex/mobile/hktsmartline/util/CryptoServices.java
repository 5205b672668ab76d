package com.obmemex.mobile.hktsmartline.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the app's master key (AES-256, the UTF-8 bytes of MASTER_KEY).
 *
 * Stored values: aesEncryptedByMasterKey gives Base64 (NO_WRAP) of a random 16-byte IV followed
 * by the AES/CBC/PKCS5Padding cipher text of the UTF-8 plain text. The shortest result (empty
 * plain text) is 44 characters, so it is always longer than the 20 characters from which
 * DataManipulate treats a stored value as cipher text.
 *
 * Sent values: AesGcmEncrypt gives Base64 (NO_WRAP) of a random 12-byte IV followed by the
 * AES/GCM/NoPadding cipher text with its 128-bit tag.
 */
public class CryptoServices {

	private static final String MASTER_KEY = "OneCommMasterKey-AES256-v1-00000";
	private static final int CBC_IV_LENGTH = 16;
	private static final int GCM_IV_LENGTH = 12;
	private static final int GCM_TAG_BITS = 128;

	private static final SecureRandom random = new SecureRandom();

	private static SecretKeySpec masterKey() throws UnsupportedEncodingException {
		return new SecretKeySpec(MASTER_KEY.getBytes("UTF-8"), "AES");
	}

	public static String aesEncryptedByMasterKey(String plain) {
		try {
			byte[] iv = new byte[CBC_IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, masterKey(), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array(),
					Base64.NO_WRAP);
		} catch (Exception e) {
			// AES/CBC with a fixed 256-bit key is always available, so this cannot happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A value that is not a cipher text of aesEncryptedByMasterKey comes back unchanged.
	 */
	public static String aesDecryptByMasterKey(String encrypted) {
		try {
			byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, masterKey(), new IvParameterSpec(data, 0, CBC_IV_LENGTH));
			return new String(cipher.doFinal(data, CBC_IV_LENGTH, data.length - CBC_IV_LENGTH), "UTF-8");
		} catch (Exception e) {
			if (!Constants.release) Log.d("OneComm", "aesDecryptByMasterKey - not a master-key cipher text: " + e);
			return encrypted;
		}
	}

	public static String AesGcmEncrypt(String plain) throws NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException,
			IllegalBlockSizeException, BadPaddingException {
		byte[] iv = new byte[GCM_IV_LENGTH];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, masterKey(), new GCMParameterSpec(GCM_TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array(),
				Base64.NO_WRAP);
	}
}
