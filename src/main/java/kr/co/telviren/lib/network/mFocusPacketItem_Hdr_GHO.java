package kr.co.telviren.lib.network;

/**
 * GHO: the stream's global header (id 0xFFFF0000) and its length.
 */
public class mFocusPacketItem_Hdr_GHO {
	public int nGHO_ID = 0;
	public int nGHO_Length = 0;
}
