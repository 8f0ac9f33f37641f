package kr.co.telviren.lib.util;

import java.util.Calendar;

/**
 * Byte helpers of the device protocol. Packet fields are big-endian ("network order"); stream
 * headers are read little-endian with the reverse* methods.
 */
public class NetworkUtil {

	public static void shortToByte(byte[] data, int pos, short value) {
		data[pos] = (byte) (value >> 8);
		data[pos + 1] = (byte) value;
	}

	public static void intToByte(byte[] data, int pos, int value) {
		for (int i = 0; i < 4; i++)
			data[pos + i] = (byte) (value >> (24 - 8 * i));
	}

	public static void longToBytes(byte[] data, int pos, long value) {
		for (int i = 0; i < 8; i++)
			data[pos + i] = (byte) (value >> (56 - 8 * i));
	}

	/**
	 * One byte per character, as the packets count a string's length in characters.
	 */
	public static void stringToByte(byte[] data, int pos, String str) {
		for (int i = 0; i < str.length(); i++)
			data[pos + i] = (byte) str.charAt(i);
	}

	public static int byteArrayToInt(byte[] data, int pos) {
		return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
				| ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
	}

	public static int reverseByteArrayToInt(byte[] data, int pos) {
		return ((data[pos + 3] & 0xFF) << 24) | ((data[pos + 2] & 0xFF) << 16)
				| ((data[pos + 1] & 0xFF) << 8) | (data[pos] & 0xFF);
	}

	public static short reverseByteArrayToShort(byte[] data, int pos) {
		return (short) (((data[pos + 1] & 0xFF) << 8) | (data[pos] & 0xFF));
	}

	public static String bytArrayToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02x", b & 0xFF));
		return sb.toString();
	}

	/**
	 * Local time in milliseconds of a date packed as yyyymmdd and a time packed as hhmmss.
	 */
	public static long getTimeMilli(int date, int time) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(date / 10000, date % 10000 / 100 - 1, date % 100, time / 10000, time % 10000 / 100, time % 100);
		return cal.getTimeInMillis();
	}
}
