/*
 * Plain holder for one event's fields: type, date, time, channel and timestamp, plus number-plate,
 * thermal, match and extension strings. Numeric fields start at 0 and reqType and eSubType at -1.
 * Strings start empty except pAddress, which starts null, and temperature starts at 36.5 with unit
 * "1".
 */
package kr.co.telviren.lib;

public class xmlEventItems {
		public String pAddress;
		public int eType = 0;
		public int eDate = 0;
	    public int eTime = 0;
	    public int eCh = 0;
	    public int eMilsec = 0;
	    public long eTimestamp = 0;
	    public String eDateTime = "";

	    public int reqType = -1;
	    public String lprPlate = "";
	    public String lprType = "";
	    public String lprTypeName = "";
	    public String lprDesc = "";
	    public String thermalType = ""; 
	    public String thermalSetting = "";
	    public String thermalCurrent = "";
	    public String thermalRule = "";
	    public int nMatched = 0;
	    public String matched_group = "";
	    public String matched_name = "";
	    public String matched_url = "";
	    public double matched_rate = 0;
	    
	    public String ext1 = "";
	    public String ext2 = "";
	    public String ext3 = "";
	    public String ext4 = "";
	    public String ext5 = "";
	    
		public int eSubType = -1;
		public String rule = "";
		public String curValue = "";
		public String setValue = "";
		
		public double temperature = 36.5;
		public String temperature_unit = "1";
		
		public boolean bsetmask = true;
		public String  picturesNumber = "2";
		public int detection = 0;
}
