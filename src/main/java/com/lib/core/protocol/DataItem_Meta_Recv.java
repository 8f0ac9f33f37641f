package com.lib.core.protocol;

public class DataItem_Meta_Recv extends DataUnitItem
{
	public String m_data;

    public DataItem_Meta_Recv()
    {
        m_data = "";

		super.m_DataUnitType = DATA_UNIT_META;
    }

    /**
     * Returns the item to its constructed state, type included, so it can be reused.
     */
    @Override
    public void Release()
    {
        m_data = "";

		super.m_DataUnitType = DATA_UNIT_META;
    }

	public void ParseXml(String xml)
	{
		// No meta type is handled yet; the result is ignored.
		xml.equals("gps_live");
	}
   
}
