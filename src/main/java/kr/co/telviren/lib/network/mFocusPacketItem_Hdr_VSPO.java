/*
 * Plain holder for a stream's video-properties header, whose DynamicParameter class
 * mFocusPacketItem also extends. byStreamNum starts at -1. release clears the length, the dynamic
 * parameters and the extension, but keeps the codec class id, stream number and frame size.
 */
package kr.co.telviren.lib.network;

/**
 * VSPO: video stream properties of a channel (codec class id, size, stream number).
 */
public class mFocusPacketItem_Hdr_VSPO {
	public static class DynamicParameter {
		public byte byQuality;
		public byte byMSensitivity;
		public short sMotionBlockLen;
		public byte[] byMotionBlock;
		public byte byCExtensionLen;
		public byte[] byCExtension;
	}

	public int nVSPO_ID;
	public int nLen;
	public byte[] byClsVideo = new byte[16];
	public byte byStreamNum = -1;
	public byte byInterlaceFrame;
	public short nWidth;
	public short nHeight;
	public byte byIFrameRate;
	public DynamicParameter dynamicParam;
	public byte byExtensionLen;
	public byte[] byExtension;

	public void release() {
		nLen = 0;
		dynamicParam = null;
		byExtensionLen = 0;
		byExtension = null;
	}
}
