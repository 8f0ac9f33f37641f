/*
 * Holds one received video frame: date, time, width, height, the frame bytes in m_pBuff with their
 * size, a keyframe flag and a codec type, tagged as DATA_UNIT_VIDEO.
 */
package com.lib.core.protocol;

public class DataItem_Video_Recv extends DataUnitItem
{
    public int m_Date;
    public int m_Time;
    public int m_UnitTime;
    public int m_wd;
    public int m_ht;
    public byte[] m_pBuff;
    public int m_Size;
    public boolean m_bIntraFrame;
    public int mCodecType;
    
    public DataItem_Video_Recv()
    {
		super.m_DataUnitType = DATA_UNIT_VIDEO;
        m_Date = 0;
        m_Time = 0;
        m_UnitTime = 0;
        m_wd = 0;
        m_ht = 0;
        m_pBuff = null;
        m_Size = 0;
        m_bIntraFrame = false;
        mCodecType = 0;
    }

    /**
     * Drops the buffer reference and zeroes the size, but keeps the other header fields and the
     * type tag.
     */
    public void Release()
    {
        if( m_pBuff != null )
        {
            m_pBuff = null;
        }
        m_Size = 0;
    }
   
}
