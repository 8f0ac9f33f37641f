/*
 * Parses a channel-open response, taking the channel number from the first byte and printing it.
 */
package kr.co.telviren.lib.network;

public class NetResponse_CH_Open extends NetHdr_Packet {

	public byte chNo = -1;
	
	public NetResponse_CH_Open() {
		
	}
	
	public void parseData(byte[] data, int start) {
		chNo = data[0];
		System.out.println("NetResponse_CH_Open : " + chNo);
	}
}
