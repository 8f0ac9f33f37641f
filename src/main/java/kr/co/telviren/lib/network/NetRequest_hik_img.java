/*
 * Builds an image request: after the shared header it writes a fixed 15-byte payload of version,
 * image index, channel, request date and time, milliseconds and destination.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_hik_img extends NetHdr_Packet {
	
	public int ver;
	public int image_idx;
	/**
	 * When written, ch and msec are cut to two bytes, and ver, image_idx and dst to one byte.
	 */
	public int ch;
	public int nReqDate;
	public int nReqTime;
	public int msec;
	public int dst;
	
	public NetRequest_hik_img() {
		mPacketID = 0x0bc01002;
		ver = 1;
		image_idx = 0;
		ch = 0;
		nReqDate = 0;
		nReqTime = 0;
		msec = 0;
		// This default of -1 is written as the single byte 0xFF.
		dst = -1;		
	}
	
	@Override
	public int getLength() {
		return super.getLength()	
			+ 1 // ver 
			+ 1 // image_idx
			+ 2 // ch
			+ 4 // nReqDate
			+ 4 // nReqTime
			+ 2 // msec
			+ 1 // dst
			;

	}
	
	@Override
	public int setPacket(byte[] data, int start) {
		mAppedDataLen = getLength() - super.getLength();
		int pos = super.setPacket(data, start);
		
		// ver 
		data[pos++] = (byte) ver;
		// image_idx
		data[pos++] = (byte)image_idx;
		// ch
		NetworkUtil.shortToByte(data, pos, (short)ch); pos += 2;
		// nReqDate
		NetworkUtil.intToByte(data, pos, this.nReqDate); pos += 4;
		// nReqTime
		NetworkUtil.intToByte(data, pos, this.nReqTime); pos += 4;
		// msec
		NetworkUtil.shortToByte(data, pos, (short)msec); pos += 2;
		// dst
		data[pos++] = (byte)dst;
		
		return pos;
	}

}
