package kr.co.telviren.lib.network;

/**
 * ASPO: audio stream properties of a channel (codec class id, sample rate, stream number).
 */
public class mFocusPacketItemHdr_ASPO {
	public int nASPO_ID;
	public int nLen;
	public byte[] byClsAudio = new byte[16];
	public byte byStreamNum = -1;
	public short sSampleRate;
	public byte bySampleSize;
	public byte byAChannel;
	public short sReserved;
	public byte byExtensionLen;
	public byte[] byExtension;

	public void release() {
		nLen = 0;
		byExtensionLen = 0;
		byExtension = null;
	}
}
