/*
 * Holds one received audio data unit; the constructor stamps the inherited unit type as
 * DATA_UNIT_AUDIO, and Release leaves the codec and format fields as they were.
 */
package com.lib.core.protocol;

public class DataItem_Audio_Recv extends DataUnitItem
{
	public int mLen;
	public int mCh_no;
	public int mSamplingrate;
	public int mBitrate;
	public int mAudioChannel;
	public int mCodecType;
	public int mSubType;
	public int mSize;
	public byte[] mData;

	public DataItem_Audio_Recv()
	{
		super.m_DataUnitType = DATA_UNIT_AUDIO;
	}

	/**
	 * Drops only the data and its size.
	 */
	@Override
	public void Release()
	{
		mData = null;
		mSize = 0;
	}
}
