/*
 * Parses a channel-close response: the channel number is the first byte, and it stays -1 until
 * parsed.
 */
package kr.co.telviren.lib.network;

public class NetResponse_CH_Close extends NetHdr_Packet {

	public byte chNo = -1;
	
	public NetResponse_CH_Close() {
		
	}
	
	public void parseData(byte[] data, int start) {
		chNo = data[0];
	}
}
