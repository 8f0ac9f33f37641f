package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

/**
 * Header of every device packet: packet id (4 bytes) and length of the data that follows
 * (4 bytes), both big-endian. A request subclass adds its data length and writes its data after
 * super.setPacket.
 */
public class NetHdr_Packet {
	public static final int HEADER_SIZE = 8;

	public int mPacketID = 0;
	public int mAppedDataLen = 0;

	public int getLength() {
		return HEADER_SIZE;
	}

	/**
	 * Writes the header at start and returns the position after it.
	 */
	public int setPacket(byte[] data, int start) {
		NetworkUtil.intToByte(data, start, mPacketID);
		NetworkUtil.intToByte(data, start + 4, mAppedDataLen);
		return start + HEADER_SIZE;
	}

	/**
	 * The whole packet, header and data.
	 */
	public byte[] toBytes() {
		byte[] data = new byte[getLength()];
		setPacket(data, 0);
		return data;
	}
}
