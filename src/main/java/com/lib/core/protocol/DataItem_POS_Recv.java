/*
 * Holds one received POS text unit tagged DATA_UNIT_POS; the constructor and Release both leave
 * the text empty rather than null.
 */
package com.lib.core.protocol;

public class DataItem_POS_Recv extends DataUnitItem
{
	public String m_POS_data;

	public DataItem_POS_Recv()
	{
		m_POS_data = "";
		super.m_DataUnitType = DATA_UNIT_POS;
	}

	@Override
	public void Release()
	{
		m_POS_data = "";
	}
}
