package kr.co.telviren.lib.network;

import kr.co.telviren.lib.util.NetworkUtil;

/** 
 * 이벤트로그 조회
 */
public class NetRequest_EventLog_Ex extends NetHdr_Packet {

	// data
	public long dSerial; 
	public int nFlag;	
	public long tFrom; 
	public long tTo; 
	public int nMajorCnt = 0;
	public byte[] aMajorArray; 
	public int nMinorCnt; 
	public byte[] aMinorArray; 
    public int nFromLevel; 
    public int nToLevel; 
    public long dMacAddress; 
    public int dIpAddress; 
    public short dPort; 
    public int nChannel; 
    public int nLogCount; 
    
    public String szKeyword; 
    
	public NetRequest_EventLog_Ex(String szKeyword) {

		if( szKeyword.length() < 1)
			mPacketID = 0x0AF00002;
		else 
			mPacketID = 0x0AF00003;
		
		this.dSerial = 0;
		this.nFlag = 0;
		this.tFrom = 0;
		this.tTo = 0;
		this.nMajorCnt = 1;
		this.aMajorArray = null;
		this.nMinorCnt = 1;
		this.aMinorArray = null;		
		this.nFromLevel = 0;			
		this.nToLevel = 0;
		this.dMacAddress = 0;
		this.dIpAddress = 0;
		this.dPort = 0;
		this.nChannel = 0;
		this.nLogCount = 100;
		this.szKeyword = szKeyword;
	}
	
	@Override
	public int getLength() {
		return super.getLength()			
			 + 8 				// serial
			 + 4 				// flag
			 + 8 				// from
			 + 8 				// to
			 + 4				// major count
			 + (aMinorArray[0] == 0x00 ? 2 : 1)		// major: two for the batch user log search
			 + 4				// minor count
			 + nMinorCnt		// minor
			 + 4				// fromLvl
			 + 4				// toLevel
			 + 8				// mac addr
			 + 4				// ip addr
			 + 2				// port
			 + 4				// channel
			 + 4				// log count
			 + szKeyword.length() + 2	// [length + keyword string] 
		;
	}
	
	@Override
	public int setPacket(byte[] data, int start) {
		mAppedDataLen = getLength() - super.getLength();
		
		int pos = super.setPacket(data, start);

		// Serial
		NetworkUtil.longToBytes(data, pos, dSerial); pos += 8;
		// flag
		NetworkUtil.intToByte(data, pos, nFlag); pos += 4;
		// 시작날짜 시간
		NetworkUtil.longToBytes(data, pos, tFrom); pos += 8;
		// 종료날짜 시간 
		NetworkUtil.longToBytes(data, pos, tTo); pos += 8;
		// 메이저 코드 갯수 
		if( aMinorArray[0] == 0x00) {
			// 사용자 로그 일괄 검색
			nMajorCnt = 2;
			NetworkUtil.intToByte(data, pos, nMajorCnt); pos += 4;
			aMajorArray = new byte[nMajorCnt];
			aMajorArray[0] = 0x02;//EN_MLID_SYSTEM_INFORM
			data[pos++] =0x02;
			aMajorArray[1] = 0x65;//EN_MLID_SYSTEM_INFORM_USER
			data[pos++] = 0x65;

			// 마이너 코드 갯수
			NetworkUtil.intToByte(data, pos, nMinorCnt); pos += 4;
			data[pos++] = aMinorArray[0];
		} else if( aMinorArray[0] == 0x05 ) {
			// 사용자 로그 검색
			nMajorCnt = 1;
			NetworkUtil.intToByte(data, pos, nMajorCnt); pos += 4;
			aMajorArray = new byte[nMajorCnt];
			aMajorArray[0] = 0x65; 
			data[pos++] = aMajorArray[0]; 
			
			// 마이너 코드 갯수
			NetworkUtil.intToByte(data, pos, nMinorCnt); pos += 4;
			data[pos++] = 0x03;
		} else {
			nMajorCnt = 1;
			NetworkUtil.intToByte(data, pos, nMajorCnt); pos += 4;
			aMajorArray = new byte[nMajorCnt];
			aMajorArray[0] = 0x02; 
			data[pos++] = aMajorArray[0]; 			
			
			// 마이너 코드 갯수
			NetworkUtil.intToByte(data, pos, nMinorCnt); pos += 4;
			data[pos++] = aMinorArray[0];
		}
		
		// 로그레벨 시작
		NetworkUtil.intToByte(data, pos, nFromLevel); pos += 4;
		// 로그레벨 끝
		NetworkUtil.intToByte(data, pos, nToLevel); pos += 4;
		// MAC Address
		NetworkUtil.longToBytes(data, pos, dMacAddress); pos += 8;
		// IP Address
		NetworkUtil.intToByte(data, pos, dIpAddress); pos += 4;
		// Port
		NetworkUtil.shortToByte(data, pos, dPort); pos += 2;
		// Channel
		NetworkUtil.intToByte(data, pos, nChannel); pos += 4;
		// 조회 갯수제한
		this.nLogCount = 50;
		NetworkUtil.intToByte(data, pos, nLogCount); pos += 4;
		// 키워드 길이
		NetworkUtil.shortToByte(data, pos, (short)szKeyword.length()); pos += 2;
		// 키워드 문자열
		NetworkUtil.stringToByte(data, pos, szKeyword); pos += szKeyword.length();

		return pos;
	}
}
