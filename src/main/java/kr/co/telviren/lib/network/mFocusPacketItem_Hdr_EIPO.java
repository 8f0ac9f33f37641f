package kr.co.telviren.lib.network;

/**
 * EIPO: offset of the event index in the stream.
 */
public class mFocusPacketItem_Hdr_EIPO {
	public int nEIPO_ID;
	public int nLen;
	public int nEventOffset;
	public byte byExtensionLen;
	public byte[] byExtension;

	public void release() {
		nLen = 0;
		byExtensionLen = 0;
		byExtension = null;
	}
}
