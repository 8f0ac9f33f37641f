/*
 * Builds the device-attach request: after the shared header it appends a one-byte device type,
 * then the registration name and device ID, each as a two-byte length followed by the string.
 * setPacket derives the payload length from getLength, so the two must describe the same layout.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Device_Attach extends NetHdr_Packet {
	
	public byte deviceType; 
	public String regName;
	public String deviceID;
	
	public NetRequest_Device_Attach
	() {
		
		mPacketID = 0x0A0B0001;
		deviceType = 22;
		regName = "";
		deviceID = "";
				
	}
	
	@Override
	public int getLength() {
		return super.getLength()			
			 + 1					// deviceType
			 + regName.length() + 2	// [length + string]
			 + deviceID.length() + 2 // [length + string]
		;
	}
	
	@Override
	public int setPacket(byte[] data, int start) {
		mAppedDataLen = getLength() - super.getLength();
		
		int pos = super.setPacket(data, start);

		data[pos++] = deviceType;
		
		NetworkUtil.shortToByte(data, pos, (short)regName.length()); pos += 2;
		NetworkUtil.stringToByte(data, pos, regName); pos += regName.length();

		NetworkUtil.shortToByte(data, pos, (short)deviceID.length()); pos += 2;
		NetworkUtil.stringToByte(data, pos, deviceID); pos += deviceID.length();
		
		return pos;
	}
}
