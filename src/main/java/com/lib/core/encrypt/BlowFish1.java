package com.lib.core.encrypt;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, no padding) decryption of the first bytes of a frame, one seed key per handle.
 */
public class BlowFish1 {
	private final ArrayList<byte[]> mKeys = new ArrayList<byte[]>();

	/**
	 * Returns a new handle for setSeedkey and decryption.
	 */
	public synchronized long create() {
		mKeys.add(null);
		return mKeys.size() - 1;
	}

	public synchronized void setSeedkey(long id, int len, byte[] key) {
		byte[] k = new byte[len];
		System.arraycopy(key, 0, k, 0, len);
		mKeys.set((int) id, k);
	}

	/**
	 * Decrypts len bytes (whole 8-byte blocks) of in into out; without a seed key out is left as it is.
	 */
	public void decryption(long id, byte[] in, byte[] out, int len) {
		byte[] key;
		synchronized (this) {
			key = mKeys.get((int) id);
		}
		if (key == null)
			return;
		try {
			Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
			c.doFinal(in, 0, len - len % 8, out, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
