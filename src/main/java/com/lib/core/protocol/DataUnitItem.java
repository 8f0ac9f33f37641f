/*
 * Base for received data units, carrying a type tag from the constants below and a channel id that
 * starts at -1.
 */
package com.lib.core.protocol;

abstract public class DataUnitItem
{
	public final static int DATA_UNIT_VIDEO = 0;
	public final static int DATA_UNIT_AUDIO = 1;
	public final static int DATA_UNIT_POS = 2;
	public final static int DATA_UNIT_META = 9;

	public int m_DataUnitType;
	public int m_ch_id;

	public DataUnitItem() { 
	    m_ch_id = -1; 
	}

	abstract public void Release();
}
