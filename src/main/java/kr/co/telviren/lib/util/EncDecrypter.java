package kr.co.telviren.lib.util;

import kr.co.telviren.lib.Act_View.AES;

/**
 * Encryption of the device list export (AppMain.sumDVRListString): each field with one key, the
 * whole text again with another.
 */
public class EncDecrypter {
	private static final String FIELD_KEY = "tvDvrFieldKey#01";
	private static final String DATA_KEY = "tvDvrListData#02";

	public static String getEncString(String str) throws Exception {
		return AES.encByKey(FIELD_KEY, str);
	}

	public static String EncryptYJL_data(String data) throws Exception {
		return AES.encByKey(DATA_KEY, data);
	}
}
