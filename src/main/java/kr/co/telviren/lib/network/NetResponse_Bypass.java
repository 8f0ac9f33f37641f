package kr.co.telviren.lib.network;

public class NetResponse_Bypass extends NetHdr_Packet {

	static public final String DEBUG_TAG = "[BYPASS]";

	// 기기 정보
	// [DEVICE_INFO]	/ 기기리스트 시작
	//	VER 			= 3
	//	MODEL_NAME 			= MFOCUS_W3200D
	//	LANG_TYPE = 2 / 다국어 지원 (0:한글만, 1:영문ASCII, 2:유니코드서 CP949만, 3:유니코드 전체
	//	MAX_PW = 64 // 문자의 길이가 아닌 바이트 길이
	//	MAX_ID = 128 // 문자의 길이가 아닌 바이트 길이
	//	CAM_MAX = 16
	//	PTZ_MODE = AUTO 	/ PTZ 모드 (MANUAL, AUTO)
	//	VOD_EX_CTL = TRUE
	//	VOD_SYNC = FALSE
	//	VOD_DUAL_STREAM = TRUE // VOD듀얼 스트림으로 재생해야 하는지 구분 (TRUE:듀얼 스트림, FALSE:원래대로)
	//	VOD_MULTI_SYNC_VER = 5
	public boolean isDeviceInfo = false;
	public boolean isTokenInfo = false;

	public boolean bDualStream = false;
	public boolean bVODDualStream = false;
	public boolean bVODExCtrl = false;
	public boolean bVODSync = false;
	public int nMaxCh = 16;
	public int nVOD_M_SyncVers = 1;
	public boolean bVODMultiSync = false;
	public boolean bRemoteGuardSet = false;
	
	public String access_token ="";
	public int access_tokenTime = -1;
	
	public void parseData(byte[] data, int start) {
		isDeviceInfo = false;
		isTokenInfo = false;
		bDualStream = false;
		bVODDualStream = false;

		String strDeviceInfo = new String(data);
		// SubString 데이터 추출
		String arStr[] = null;
		// 헤더를 추출함
		arStr = strDeviceInfo.split("\n");

		if (arStr[0].equalsIgnoreCase("[DEVICE_INFO]")) { // 기기 정보
			isDeviceInfo = true;
			for (int i = 1; i < arStr.length; i++) {
				if (arStr[i].contains("CAM_MAX")) {
					nMaxCh = Integer.parseInt(arStr[i].split("=")[1]);
				}
				if (arStr[i].contains("DUAL_STREAM") && !arStr[i].contains("VOD_DUAL_STREAM")) {
					if (arStr[i].split("=")[1].equalsIgnoreCase("TRUE"))
						bDualStream = true;
					else
						bDualStream = false;
				}
				if (arStr[i].contains("VOD_DUAL_STREAM")) {
					if (arStr[i].split("=")[1].equalsIgnoreCase("TRUE"))
						bVODDualStream = true;
					else
						bVODDualStream = false;
				}
				if (arStr[i].contains("VOD_EX_CTL")) {
					if (arStr[i].split("=")[1].equalsIgnoreCase("TRUE"))
						bVODExCtrl = true;
					else
						bVODExCtrl = false;
				}
				if (arStr[i].contains("VOD_SYNC")) {
					if (arStr[i].split("=")[1].equalsIgnoreCase("TRUE"))
						bVODSync = true;
					else
						bVODSync = false;
				}
				if (arStr[i].contains("VOD_MULTI_SYNC_VER")) {						
					nVOD_M_SyncVers = Integer.parseInt(arStr[i].split("=")[1]);	
					if( nVOD_M_SyncVers >= 4 )
						bVODMultiSync = true;
					else
						bVODMultiSync = false;
				}
				if (arStr[i].contains("REMOTE_GUARD_SET")) {						
					if (arStr[i].split("=")[1].equalsIgnoreCase("TRUE"))
						bRemoteGuardSet = true;
					else
						bRemoteGuardSet = false;						
				}
			}			

		} else if (arStr[0].equalsIgnoreCase("[GET_ACCESS_TOKEN]")) { // 토큰 정보
			isTokenInfo = true;
			for (int i = 1; i < arStr.length; i++) {
				if (arStr[i].contains("ACCESS_TOKEN=")) {
					access_token = arStr[i].split("=")[1];
				}
				if (arStr[i].contains("ACCESS_TOKEN_EXPIRE_TIME")) {
					access_tokenTime = Integer.parseInt(arStr[i].split("=")[1]);
				}
			}
		}
	}
}
