package kr.co.telviren.lib.Act_View;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with PKCS5 padding, Base64 text. Carries the web page's user id from the viewer to
 * Act_Setting inside the intent.
 */
public class AES {
	public static final String key = "tvParkingPushKey";

	public static String encByKey(String key, String str) throws Exception {
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, key).doFinal(str.getBytes("UTF-8"));
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}

	/**
	 * Throws on null or on text that was not made by encByKey with the same key.
	 */
	public static String decByKey(String key, String str) throws Exception {
		byte[] dec = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(str, Base64.NO_WRAP));
		return new String(dec, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(keyBytes, 0, 16, "AES"), new IvParameterSpec(keyBytes, 0, 16));
		return c;
	}
}
