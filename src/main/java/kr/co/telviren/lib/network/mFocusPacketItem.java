package kr.co.telviren.lib.network;

/**
 * One data unit of a channel's stream: frame flags, time stamp, fragments and the data size.
 */
public class mFocusPacketItem {
	/** The same parameters as in the video stream's header. */
	public static class DynamicParameter extends mFocusPacketItem_Hdr_VSPO.DynamicParameter {
	}

	public int nLen;
	public byte byIntraFrame;
	public byte byFragment;
	public byte byOdd;
	public byte byStreamNum;
	public int nTimeStamp;
	public byte byNumOfFragment;
	public byte byFragmentNum;
	public int nTotalUnitsSize;
	public byte byDynamicParamExist;
	public DynamicParameter dynamicParam;
	public byte byExtensionLen;
	public byte[] byExtension;
	public int nDataSize;

	public void release() {
		nLen = 0;
		dynamicParam = null;
		byExtensionLen = 0;
		byExtension = null;
		nDataSize = 0;
	}
}
