package kr.co.telviren.lib.network;

/**
 * FATH: a header block that the reader skips by its length.
 */
public class mFocusPacketItem_Hdr_FATH {
	public int nFATH_ID;
	public int nLen;

	public void release() {
		nLen = 0;
	}
}
