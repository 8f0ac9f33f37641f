/*
 * Lists the callbacks through which a packet source reports back to its owner: errors, tokens and
 * login, device info, playback responses, video, audio, metadata, POS and thermal packets, event
 * logs, images and relay state. Each method handles one kind of reply, and recvLogin is the only
 * one that returns a value, a boolean from the implementer back to the caller.
 */
package kr.co.telviren.lib.source;

import java.util.ArrayList;

import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_EventItem_Ex;
import kr.co.telviren.lib.lib_remote_set;

public interface PacketSource_Listener {
	/**
	 * recvCHError, below, carries the failing channel along with the error.
	 */
	void recvError(mFocusError error);
	void recvtoken(String tokenKey, int hp_port);
	boolean recvLogin(lib_DeviceInfo deviceInfo);
	void recvDeviceInfo(lib_DeviceInfo deviceInfo);	
	void recvTalkback_OnOff(boolean bOpen, int ch);
	/**
	 * One boolean per slot marks whether a recording exists for it.
	 */
	void recvRecDate(boolean[] dates);
	void recvRecTime(int start, int End);
	void recvRespPlayNormal(int result);
	void recvRespPlayNormal_Ex(int result, int fps);
	void recvRespPlayFast(int result);
	void recvRespRandomSearch(int result);
	void recvRespVODTransCtrl_Ex(int error, int result);
	void recvVODTransCtrl(int result);
	void recvRespDeviceRegCheck(boolean bReg, String phoneID);
	void recvRespDeviceAttach(boolean bOk);
	void recvRespDeviceDetach(boolean bOk);
	void recvRespDeviceDetachAll(boolean bOk);
	void recvEndofDate(int chCode);
	void recvCHError(mFocusError error, int ch);
	void recvRespOpenCH(int chCode, boolean bOK);
	void recvRespCloseCH(int chCode);	
	/**
	 * Receives the MetaPacket itself, so the implementer reads its public fields directly.
	 */
	void recvMetaPacket(MetaPacket metadata);	
	void recvIntelliInfo(byte[] msg, int show_type, int size/*길이(바이트 단위)*/);
	void recvVPacket(VideoPacket vpacket);
	void recvAPacket(AudioPacket apacket);
	void recvLastRecDateTime(int date, int time);
	void recvConnect(boolean bSuccess);	
	void recvCheckAlive();
	void recvPOSPacket(POSPacket pospacket);
	void recvThermalPacket(ThermalPacket packet);	
	void recvPortableRecSetup(byte type, byte status);
	void recvPortableChMsk(int unused, int[] msk, int cmd, String msg);
	
	/**
	 * Event log entries arrive already parsed with their start time, while recvEventLog carries
	 * raw bytes with a size.
	 */
	void recvEventLog_Ex(ArrayList<lib_EventItem_Ex> items, long startTime);
	void recvEventLog (byte[] data, int size);
	void recvLogImage(int image_index, int log_Type, byte[] msg);

	void recvRespRelayInfo(byte type, byte[] data);
	
	void recvRespRelaySet(boolean bOK);
	
	void recvRemoteSet(lib_remote_set info);
}
