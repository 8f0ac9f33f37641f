/*
 * Builds the extended VOD transfer-control request: a fixed 34-byte payload after the shared
 * header, mixing one-byte and four-byte fields and ending with a 16-byte reserved block.
 */
package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_VODTransCtrl_Ex  extends NetHdr_Packet {
	
	/**
	 * The constructor never sets this, so it is sent as 0 unless a caller assigns it.
	 */
	public int ver;
	public int nReqDate;
	public int nReqTime;
	/**
	 * The by* int fields are narrowed to one byte when written, so only the low 8 bits survive;
	 * 300 would be sent as 44.
	 */
	public int byScheme;
	public int byDst;
	public int byDirection;
	public int byKeyFrame;
	public int nIFrameInterval;
	public int byAutoNext;
	public int[] dwReserved;

	
	public NetRequest_VODTransCtrl_Ex() {
		mPacketID = 0x0CA0000C;
		nReqDate = 0;
		nReqTime = 0;
		byScheme = 0;
		byDst = 0;
		byDirection = 1;
		byKeyFrame = 0;
		nIFrameInterval = 1;
		byAutoNext = 1;
		dwReserved = null;
	}
	
	
	@Override
	public int getLength() {
		return super.getLength()	
			+ 1 // ver 
			+ 4 // nReqDate
			+ 4 // nReqTime
			+ 1 // byScheme
			+ 1 // byDst
			+ 1 // byDirection
			+ 1 // byKeyFrame
			+ 4 // nIFrameInterval
			+ 1 // byAutoNext
			+ 16 // int[] dwReserved
			;
	}
	
	@Override
	public int setPacket(byte[] data, int start) {
		mAppedDataLen = getLength() - super.getLength();
		
		int pos = super.setPacket(data, start);

		// ver 
		data[pos++] = (byte) ver;
		// nReqDate
		NetworkUtil.intToByte(data, pos, this.nReqDate); pos += 4;
		// nReqTime
		NetworkUtil.intToByte(data, pos, this.nReqTime); pos += 4;
		// byScheme
		data[pos++] = (byte)this.byScheme;
		// byDst
		data[pos++] = (byte)this.byDst;
		// byDirection
		data[pos++] = (byte)this.byDirection;
		// byKeyFrame
		data[pos++] = (byte)this.byKeyFrame;
		// nIFrameInterval
		NetworkUtil.intToByte(data, pos, this.nIFrameInterval); pos += 4;
		// byAutoNext
		data[pos++] = (byte)this.byAutoNext;
		// dwReserved
		dwReserved = new int[4];
		// The reserved block comes from the array allocated just above, so four zero ints are
		// written whatever dwReserved held before.
		for(int i=0; i<4;i++) {
			NetworkUtil.intToByte(data, pos, this.dwReserved[i]); pos += 4;
		}
		return pos;
	}

}
