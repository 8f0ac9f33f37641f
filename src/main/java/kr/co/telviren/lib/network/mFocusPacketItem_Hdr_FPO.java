/*
 * Plain holder for a stream's file-properties header, including the nested StreamDate of its
 * creation time. release resets the length, the encryption mode and key, and the title and
 * description with their lengths. It leaves the id, version, date, CRC, duration, stream count and
 * channel fields as they were.
 */
package kr.co.telviren.lib.network;

/**
 * FPO: file properties of a channel's stream (creation date, encryption, title).
 */
public class mFocusPacketItem_Hdr_FPO {
	public static class StreamDate {
		public short sGMTBias;
		public short sYear;
		public byte byMonth;
		public byte byDay;
		public byte byHour;
		public byte byMin;
		public byte bySec;
		public byte byFlag;
		public short nDSTBias;
	}

	public int nFPO_ID;
	public int nLen;
	public byte byVersion;
	public StreamDate stStreamCreateDate = new StreamDate();
	public byte byEncriptMode;
	public byte[] byEncryptionKey;
	public int nUserPWCRC;
	public int nDuration;
	public byte byStreamCount;
	public byte bySecurity;
	public short sLandID;
	public byte byCH;
	public byte byCHTitleLen;
	public String szCHTitle = "";
	public byte byDescrLen;
	public String szDescr = "";

	public void release() {
		nLen = 0;
		byEncriptMode = 0;
		byEncryptionKey = null;
		byCHTitleLen = 0;
		szCHTitle = "";
		byDescrLen = 0;
		szDescr = "";
	}
}
