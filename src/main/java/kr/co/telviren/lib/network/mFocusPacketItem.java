package kr.co.telviren.lib.network;

/**
 * One data unit of a channel's stream: frame flags, time stamp, fragments and the data size.
 */
public class mFocusPacketItem {
	public static class DynamicParameter {
		public byte byQuality;
		public byte byMSensitivity;
		public short sMotionBlockLen;
		public byte[] byMotionBlock;
		public byte byCExtensionLen;
		public byte[] byCExtension;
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
