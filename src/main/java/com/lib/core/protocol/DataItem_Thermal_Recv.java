/*
 * Holds the header fields of a received thermal data unit as public ints that callers set
 * directly; the constructor starts version and data size at 1.
 */
package com.lib.core.protocol;

public class DataItem_Thermal_Recv extends DataUnitItem
{
	public int  m_vers;
	public int  m_hdrsz;
	public int  m_width;
	public int  m_height;
	public int  m_datasz;
	public int  m_o_left;
	public int  m_o_top;
	public int  m_o_right;
	public int  m_o_bottom;
	/**
	 * The constructor leaves this null, so a caller must allocate it before use.
	 */
	public int  m_reserved[];

	public DataItem_Thermal_Recv()
	{
		m_vers = 1;
		m_hdrsz = 0;
		m_width = 0;
		m_height = 0;
		m_datasz = 1;
		m_o_left = 0;
		m_o_top = 0;
		m_o_right = 0;
		m_o_bottom = 0;
	}

    public void Release()
    {
		
    }
   
}
