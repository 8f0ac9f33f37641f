/*
 * Holds one received event: its date, time, channel and text fields, plus the sending site as a
 * lib_DeviceInfo. deviceInfoTostr and strTodeviceinfo turn the site's IP, site port, web port,
 * user ID and password into a "-|-" separated string and back, in that fixed order.
 */
package kr.co.telviren.lib;

import android.util.Log;

import java.util.Calendar;

public class rt_Evnt_Item {
	public static final String DEBUG_TAG = "[RT_Evnt_Item]";
	public int m_id = -1;

	public String e_device;
	public int m_date = 0;
	public int m_time = 0;
	public int m_ch = 0;
	public String e_strDateTime = "";
	public String e_strCamTitle = "";
	public String e_typeName = "";		//Event typeName
	public String e_msg1 = "";
	public String e_msg2 = "";
	public String e_msg3 = "";
	public String e_msg4 = "";
	
	//site info
	public lib_DeviceInfo m_device = new lib_DeviceInfo();
	
	/**
	 * Splitting with limit -1 keeps trailing empty fields, so a blank password still gives five
	 * entries; fewer than five throws ArrayIndexOutOfBoundsException. An empty port field leaves
	 * the current value, and a non-numeric one throws NumberFormatException. A user ID or password
	 * containing "-|-" shifts every later field.
	 */
	public void strTodeviceinfo(String str) {
		Log.i(DEBUG_TAG, "strToDeviceInfo start");
		
		// Fields are separated by the literal "-|-"
		String[] strList = str.split("-\\|-", -1);

		int i = 0;
		m_device.siteIP = strList[i++];
		if (strList[i++].length() > 0)
		m_device.sitePort = Integer.parseInt(strList[i - 1]);
		if (strList[i++].length() > 0)
		m_device.webPort = Integer.parseInt(strList[i - 1]);
		m_device.userID = strList[i++];
		m_device.userPW = strList[i++];
	}

	public String deviceInfoTostr(lib_DeviceInfo siteInfo) {

		String strEvntSender = "";
		strEvntSender += siteInfo.siteIP + "-|-";
		strEvntSender += siteInfo.sitePort + "-|-";
		strEvntSender += siteInfo.webPort + "-|-";
		strEvntSender += siteInfo.userID + "-|-";
		strEvntSender += siteInfo.userPW;
		Log.i(DEBUG_TAG, "strToDeviceInfo start = [" + siteInfo.siteIP + "]");
		return strEvntSender;
	}
	
	/**
	 * nDate is split by division into year, month and day, and nTime the same way: 134502 gives
	 * 13, 45 and 2. Calendar months start at 0, hence m - 1.
	 */
	public String getEventDateTime(int nDate, int nTime) {
		 
	 System.out.println("date:" + nDate);
	 System.out.println("nTime:" + nTime);
	
	 Calendar cal = Calendar.getInstance();
	 cal.clear();
	
	 int y = nDate / 10000;
	 int m = (nDate % 10000) / 100;
	 int d = (nDate % 10000) % 100;
	 
	int hh = nTime / 10000;
	int mm = (nTime % 10000) / 100;
	int ss = (nTime % 10000) % 100;
	
	 cal.set(y, m - 1, d, hh, mm, ss);
	
	 return "8" + " 101213";
	}
	
	public void setGate(String gate) {
		e_strCamTitle = gate;
	}
	
	public String getGate() {
		return e_strCamTitle;
	}
	
	public void setCH(int ch) {
		m_ch = ch;
	}
	
	public int getCH() {
		return m_ch;
	}
	
	public void setTime(String time) {
		e_strDateTime = time;
	}
	
	public String getTime() {
		return e_strDateTime;
	}
	
	public void setTypeName(String msg) {
		e_typeName = msg;
	}
	
	public String getTypeName() {
		return e_typeName;
	}
	
	public void setNumberPlate(String msg) {
		e_msg2 = msg;
	}
	
	public String getNumberPlate() {
		return e_msg2;
	}
}
