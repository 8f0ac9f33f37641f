/*
 * Builds the registration-check request, whose body matches detach and differs only in packet ID:
 * a one-byte device type, then the device ID as a two-byte length plus string. An empty ID still
 * sends its zero length, giving a 3-byte payload.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Device_Regcheck extends NetHdr_Packet {
	
	public byte deviceType; 
	public String deviceID;
	
	public NetRequest_Device_Regcheck() {
		
		mPacketID = 0x0A0B0100;
		deviceType = 22;
		deviceID = "";
				
	}
	
	@Override
	public int getLength() {
		return super.getLength()			
			 + 1					// deviceType
			 + deviceID.length() + 2 // [length + string]
		;
	}
	
	@Override
	public int setPacket(byte[] data, int start) {
		mAppedDataLen = getLength() - super.getLength();
		
		int pos = super.setPacket(data, start);

		data[pos++] = deviceType;
		
		NetworkUtil.shortToByte(data, pos, (short)deviceID.length()); pos += 2;
		NetworkUtil.stringToByte(data, pos, deviceID); pos += deviceID.length();
		
		return pos;
	}
}
