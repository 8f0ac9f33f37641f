/*
 * Parses the close-all-channels response: a version byte, a four-byte camera count, then one
 * 5-byte entry per camera holding its number and a four-byte result.
 */
package kr.co.telviren.lib.network;

import java.util.ArrayList;

import kr.co.telviren.lib.util.NetworkUtil;

/** 
 * 전체 채널 닫기
 */
public class NetResponse_CH_Close_Ex extends NetHdr_Packet {

	public byte vers;
	public int cam_count;
	
	public ArrayList<CAM_CloseResult> cam_result_list;
	
	public static class CAM_CloseResult {
		public byte camNum;
		public int result;
	}
	
	public NetResponse_CH_Close_Ex() {
		vers = 1;	
		cam_count = 0;
		cam_result_list = new ArrayList<CAM_CloseResult>();
	}
	
	
	/**
	 * Reads from index 0 and ignores start. Entries are appended without clearing the list, and
	 * the loop stops when fewer than 5 bytes remain, so a 13-byte buffer announcing 3 cameras
	 * yields 1 entry.
	 */
	public void parseData(byte[] data, int start) {
		
		System.out.println("NetResponse_CH_Close");
		
		int pos = 0;
		if( data == null || data.length < 5 )
			return;
		vers = data[pos++];
		cam_count = NetworkUtil.byteArrayToInt(data, pos); pos += 4;
		
		if( cam_count > 0 ) {
			for(int i = 0; i < cam_count && pos + 5 <= data.length; i++) {
				CAM_CloseResult item = new CAM_CloseResult();
				item.camNum = data[pos++];
				item.result = NetworkUtil.byteArrayToInt(data, pos); pos += 4;
				cam_result_list.add(item);
			}
		}
	}
}
