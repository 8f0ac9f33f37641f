package kr.co.telviren.lib.network;

/**
 * IFIPO: offset of the key frame index in the stream.
 */
public class mFocusPacketItem_Hdr_IFIPO {
	public int nIFIPO_ID;
	public int nLen;
	public int nIndexOffset;
	public byte byExtensionLen;
	public byte[] byExtension;

	public void release() {
		nLen = 0;
		byExtensionLen = 0;
		byExtension = null;
	}
}
