package kr.co.telviren.lib.network;

/**
 * DO: start of the data units.
 */
public class mFocusPacketItem_Hdr_DO {
	public int nDO_ID;
	public int nLen;
}
