/*
 * Declares the operations a device connection must provide: connecting and reading, login and
 * tokens, opening and closing live channels, recorded playback and seeking, PTZ and presets, phone
 * registration, audio and talkback, relays and event logs. Nearly all request methods return void,
 * so their replies can only reach the caller through the PacketSource_Listener registered with
 * setListener. A subclass supplies every method; this class holds no state of its own.
 */
package kr.co.telviren.lib.source;

import kr.co.telviren.lib.lib_DeviceInfo;

abstract public class PacketSource 	
{
	abstract public void sendAudio(byte[] audiopacket);
	abstract public boolean IsTryConnecting();
	abstract public boolean IsSupportRemoteGuardSet();	
	abstract public boolean IsVODMultiSync();
	
	abstract public void setloginstatus(int status);
	abstract public int getloginstatus();
	
	/**
	 * Registers the single callback target that a subclass uses to report responses, packets and
	 * errors.
	 */
	public abstract void setListener(PacketSource_Listener listener);
	/**
	 * Takes the target as a lib_DeviceInfo and reports success as a boolean; recvConnect on the
	 * listener also carries a success flag.
	 */
	abstract public boolean connect(lib_DeviceInfo deviceInfo);
	abstract public boolean disconnect();
	abstract public boolean cleanAll();
	/**
	 * Returns a boolean, so a subclass can refuse to begin reading.
	 */
	abstract public boolean startRead();
	abstract public boolean IsAlive();
	
	/**
	 * bAutoReLogin is passed through to the subclass, as it is for requestWitnessLogin.
	 */
	public abstract void requestLogin(boolean bAutoReLogin);
	public abstract void requestToken();
	
	abstract public void requestPublic();
	abstract public void requestPortableRecSetup(int portableCH, boolean bEnable, String user, String passwd);
	
	abstract public void requestRecordDate(int date, int date2);
	/**
	 * Unlike most requests here, returns its answer directly as an int instead of through the
	 * listener.
	 */
	abstract public int requestOldestRecDate();
	/**
	 * The channel arrays select several channels in one request; forward picks the play direction
	 * and interval is handed to the subclass unchanged.
	 */
	abstract public void requestPlayFast(int[] channel, boolean forward, int interval);
	abstract public void requestPlayNormal(int[] channel, boolean forward, int interval);
	abstract public void requestPlayNormal_Ex(int channels, int fps, int dummy);
	abstract public void requestCHOpen_Ex(int[] channel, int profile, int framerate, int width, int height , int dummy);
	/**
	 * Takes the time span as longs and the channels as an int bit mask, not as an array.
	 */
	abstract public void requestEventLog_Ex(long startTime, long endTime, int channelmask, String type);
	
	abstract public void requestVODTransControl_Ex(int zip_size, int qulity, int hours, int mins, int stream);

	
	abstract public void requestCHOpen(int[] channel, int profile, int framerate, int width, int height);
	abstract public void requestCHClose(int[] channel);
	/**
	 * Adds a closeAll flag to requestCHClose for subclasses that support closing every channel at
	 * once.
	 */
	abstract public void requestCHClose_Ex(int[] channel, int closeAll);
	
	abstract public void requestPTZ(int channel, int data);
	abstract public void requestPTZ_Menu_Ctrl(int channel, int command);
	abstract public void requestPresetSet(int channel, int data, int preset);
	abstract public void requestPresetGO(int channel, int preset);
	
	abstract public void requestDevice_Detach_All();
	abstract public boolean CanDualStream();
	abstract public boolean CanVODDualStream();
	
	abstract public void request_Hik_img(int channel, int log_index, int log_Type, int img_index,  String serial);	
	abstract public void request_Log_img(int channel, int log_index, int log_Type, int img_index);
	
	abstract public void CheckReg_MyPhone(String PhoneID);                  //register my phone check		
	abstract public void Attach_MyPhone(String PhoneID, String PhoneName);   //register my phone
	abstract public void Detach_MyPhone(String PhoneID);
	
	/**
	 * Sends metadata as a type string plus a data string on the given channel.
	 */
	abstract public void requestSendMetadata(int channel, String type, String data);	
	abstract public void requestIntelliSearchInfo(int channel, int displayEvent);
	
	abstract public void RequestChannelAudioOpen(int channel);
	abstract public void RequestChannelAudioClose(int channel);
	
	abstract public void requestLastRecDateTime();
	abstract public void requestRecordTime(int channel, int date, int scanOption);
	abstract public void requestPauseContinue_Ex(boolean bPause);
	abstract public void requestPauseContinue(int[] channel, boolean bstream);
	abstract public void requestInternalPauseContinue(int channel, boolean bstream);
	abstract public void requestRandomSeek(int[] channel, int date, int time);
	
	/**
	 * Hands whole AudioPacket and VideoPacket objects to the subclass, while sendAudio takes raw
	 * bytes.
	 */
	abstract public void requestSendAudioStream(AudioPacket audio);
	abstract public void requestSendVideoStream(VideoPacket video);
	
	abstract public boolean IsP2PConnect();
	
	abstract public void requestBypass();
	abstract public void requestCheckAlive();
	
	abstract public void requestTalkbackOnOff(boolean bOn);
	abstract public void requestTalkbackTrans(int type, byte[] data);
	
	abstract public void requestPortableChMsk();
	abstract public void requestEventLog(int channel);
	
	abstract public void requestSearchInfo();
	abstract public void requestRemoteSet(String ip);
	
	abstract public void requestWitnessLogin(boolean bAutoReLogin, int witnessID);
	abstract public void requestRelayInfo();
	abstract public void requestRelayOnOff(int onoff, boolean bInit);
	
	abstract public void requestTwoway(boolean bOn);
}
