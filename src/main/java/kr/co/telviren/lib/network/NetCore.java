/*
 * Turns PacketSource calls into framed TCP requests and turns incoming frames into
 * PacketSource_Listener callbacks. connect must come first: it needs a listener, creates the
 * sender executor that every request goes through, and starts the thread that opens the socket and
 * then reads frames, dispatching them by id in onPacket. Login is chained: a bypass answer with
 * device info triggers requestLogin. The login answer then copies the bypass's channel count and
 * sync flag into the device info before recvLogin. Setting bClosed stops both reading and sending.
 */
package kr.co.telviren.lib.network;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.VideoPacket;
import kr.co.telviren.lib.util.NetworkUtil;

/**
 * The device link: one TCP connection to the device. Every packet is a NetHdr_Packet header
 * (packet id, data length) and its data; the device answers a request with a packet of the same
 * id. connect answers recvConnect; requestBypass reads the device info and logs in, answering
 * recvLogin or recvError. Packets are written by one sender thread and read by one reader thread,
 * so no request touches the network on the caller's thread.
 */
public class NetCore extends PacketSource {
	public static final String DEBUG_TAG = "[NetCore]";

	// requests without a class of their own
	public static final int PKT_BYPASS = 0x0A000100;
	public static final int PKT_CHECK_ALIVE = 0x0A000200;
	public static final int PKT_RECORD_DATE = 0x0A000300;
	public static final int PKT_INTELLI_INFO = 0x0A000400;

	/** Login answer: 0, or the mFocusError code of the refusal. */
	public static final int LOGIN_OK = 0;

	private PacketSource_Listener mListener;
	private lib_DeviceInfo mDeviceInfo;
	private volatile Socket mSocket;
	private ExecutorService mSender;
	/**
	 * Volatile because the reader thread, the sender thread and callers all check it; it is set by
	 * disconnect or by a read failure.
	 */
	private volatile boolean bClosed = false;
	/**
	 * Reused for each bypass answer; onPacket reads nMaxCh and bVODMultiSync from it when the
	 * login answer arrives, so those values come from the latest bypass answer.
	 */
	private final NetResponse_Bypass mBypass = new NetResponse_Bypass();

	@Override
	public void setListener(PacketSource_Listener listener) {
		mListener = listener;
	}

	@Override
	public boolean connect(lib_DeviceInfo deviceInfo) {
		// Without a listener nobody would receive recvConnect, so connect returns false and starts
		// nothing.
		if (deviceInfo == null || mListener == null)
			return false;
		mDeviceInfo = deviceInfo;
		bClosed = false;
		mSender = Executors.newSingleThreadExecutor();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = new Socket();
				try {
					// Blocking connect with a 5000 ms timeout, run off the caller's thread; the
					// true returned below only means the attempt started.
					socket.connect(new InetSocketAddress(mDeviceInfo.siteIP, mDeviceInfo.sitePort), 5000);
					mSocket = socket;
				} catch (Exception e) {
					Log.i(DEBUG_TAG, "connect fail " + mDeviceInfo.siteIP + ":" + mDeviceInfo.sitePort + " " + e);
					// On failure the listener gets recvConnect(false) and then a CONN_FAIL error,
					// and no reader loop starts.
					mListener.recvConnect(false);
					mListener.recvError(new mFocusError(mFocusError.CONN_FAIL));
					return;
				}
				mListener.recvConnect(true);
				readPackets(socket);
			}
		}, "NetCore").start();
		return true;
	}

	private void readPackets(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] hdr = new byte[NetHdr_Packet.HEADER_SIZE];
			while (!bClosed) {
				in.readFully(hdr);
				// The data length is the header's second big-endian int. For example, header bytes
				// 0A 00 02 00 00 00 00 00 read as id 0x0A000200 with an empty data array.
				byte[] data = new byte[NetworkUtil.byteArrayToInt(hdr, 4)];
				in.readFully(data);
				// readFully blocks until the whole frame is in, so onPacket always gets a complete
				// data array; callbacks run on this reader thread.
				onPacket(NetworkUtil.byteArrayToInt(hdr, 0), data);
			}
		} catch (IOException e) {
			// An exception after disconnect, when the socket is closed under readFully, is
			// expected and not reported; any other read failure marks the link closed and reports
			// NETWORK_ERROR once.
			if (!bClosed) {
				Log.i(DEBUG_TAG, "link lost " + e);
				bClosed = true;
				mListener.recvError(new mFocusError(mFocusError.NETWORK_ERROR));
			}
		}
	}

	private void onPacket(int packetID, byte[] data) {
		switch (packetID) {
			case PKT_BYPASS:
				mBypass.parseData(data, 0);
				// Login is sent only when the bypass answer reports device info; otherwise nothing
				// follows.
				if (mBypass.isDeviceInfo)
					requestLogin(false);
				break;
			case 0x0A000001: // NetRequest_Login
				int result = NetworkUtil.byteArrayToInt(data, 0);
				// A non-zero first int is passed on as the mFocusError code; for example, 5
				// becomes LOGIN_USER_PWD.
				if (result != LOGIN_OK) {
					mListener.recvError(new mFocusError(result));
					break;
				}
				mDeviceInfo.SetMaxCam(mBypass.nMaxCh);
				mDeviceInfo.mbVODMultiSync = mBypass.bVODMultiSync;
				mListener.recvLogin(mDeviceInfo);
				break;
			case 0x0A0B0100: // NetRequest_Device_Regcheck
				// Byte 0 is the registered flag, bytes 1-2 are a big-endian text length, and the
				// text starts at byte 3. For example, 01 00 04 followed by four bytes gives true
				// and a four-character string.
				int len = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
				mListener.recvRespDeviceRegCheck(data[0] == 1, new String(data, 3, len));
				break;
			case 0x0A0B0001: // NetRequest_Device_Attach
				mListener.recvRespDeviceAttach(data[0] == 1);
				break;
			case 0x0A0B0002: // NetRequest_Device_Detach
				mListener.recvRespDeviceDetach(data[0] == 1);
				break;
			case PKT_CHECK_ALIVE:
				mListener.recvCheckAlive();
				break;
			case PKT_RECORD_DATE:
				boolean[] flags = new boolean[31];
				// At most 31 day flags are read; a shorter answer leaves the remaining days false,
				// and extra bytes are ignored.
				for (int i = 0; i < 31 && i < data.length; i++)
					flags[i] = data[i] != 0;
				mListener.recvRecDate(flags);
				break;
			case PKT_INTELLI_INFO:
				// The first four bytes are an int passed separately, and the rest is copied as the
				// info; for example, 12 data bytes give an 8-byte info.
				byte[] info = new byte[data.length - 4];
				System.arraycopy(data, 4, info, 0, info.length);
				mListener.recvIntelliInfo(info, NetworkUtil.byteArrayToInt(data, 0), info.length);
				break;
			default:
				Log.i(DEBUG_TAG, "unknown packet " + Integer.toHexString(packetID));
		}
	}

	private void send(final byte[] packet) {
		// Requests made before connect or after close are dropped without notice.
		if (mSender == null || bClosed)
			return;
		// Writes are queued on the single sender thread, so packets go out in the order requested
		// and never interleave.
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					mSocket.getOutputStream().write(packet);
					mSocket.getOutputStream().flush();
				} catch (Exception e) {
					Log.i(DEBUG_TAG, "send fail " + e);
				}
			}
		});
	}

	private void send(int packetID, int... values) {
		NetHdr_Packet hdr = new NetHdr_Packet();
		hdr.mPacketID = packetID;
		// Each value takes four bytes: requestRecordDate's two ints make 8 data bytes after the
		// 8-byte header, a 16-byte packet.
		hdr.mAppedDataLen = values.length * 4;
		byte[] packet = new byte[hdr.getLength() + hdr.mAppedDataLen];
		int pos = hdr.setPacket(packet, 0);
		for (int value : values) {
			NetworkUtil.intToByte(packet, pos, value);
			pos += 4;
		}
		send(packet);
	}

	@Override
	public boolean disconnect() {
		// Set before the socket is closed, so the reader treats the resulting exception as a
		// normal close.
		bClosed = true;
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
		}
		// shutdown still runs sends already queued, but send refuses new ones because bClosed is
		// set.
		if (mSender != null)
			mSender.shutdown();
		return true;
	}

	@Override
	public boolean IsAlive() {
		// isConnected stays true after a socket is closed, so bClosed is what marks a closed link.
		return mSocket != null && mSocket.isConnected() && !bClosed;
	}

	@Override
	public void requestLogin(boolean bAutoReLogin) {
		// The credentials come from the device info given to connect, so connect must have run
		// first.
		NetRequest_Login login = new NetRequest_Login();
		login.userID = mDeviceInfo.userID;
		login.userPW = mDeviceInfo.userPW;
		send(login.toBytes());
	}

	@Override
	public void requestBypass() {
		send(PKT_BYPASS);
	}

	@Override
	public void requestCheckAlive() {
		send(PKT_CHECK_ALIVE);
	}

	@Override
	public void requestRecordDate(int date, int date2) {
		send(PKT_RECORD_DATE, date, date2);
	}

	@Override
	public void requestIntelliSearchInfo(int channel, int displayEvent) {
		send(PKT_INTELLI_INFO, channel, displayEvent);
	}

	@Override
	public void CheckReg_MyPhone(String PhoneID) {
		NetRequest_Device_Regcheck req = new NetRequest_Device_Regcheck();
		req.deviceID = PhoneID;
		send(req.toBytes());
	}

	@Override
	public void Attach_MyPhone(String regName, String PhoneID) {
		NetRequest_Device_Attach req = new NetRequest_Device_Attach();
		req.regName = regName;
		req.deviceID = PhoneID;
		send(req.toBytes());
	}

	@Override
	public void Detach_MyPhone(String PhoneID) {
		NetRequest_Device_Detach req = new NetRequest_Device_Detach();
		req.deviceID = PhoneID;
		send(req.toBytes());
	}

	// Requests that no part of this app sends.
	@Override public boolean IsTryConnecting() { return false; }
	/**
	 * From here to the end of the class every member is empty or returns false or 0, so none of
	 * them sends a packet or triggers a listener callback.
	 */
	@Override public void setloginstatus(int status) {}
	@Override public int getloginstatus() { return 0; }
	@Override public boolean IsP2PConnect() { return false; }
	@Override public void sendAudio(byte[] audiopacket) {}
	@Override public boolean IsSupportRemoteGuardSet() { return false; }
	@Override public boolean IsVODMultiSync() { return false; }
	@Override public boolean cleanAll() { return false; }
	@Override public boolean startRead() { return false; }
	@Override public void requestToken() {}
	@Override public void requestPublic() {}
	@Override public void requestPortableRecSetup(int portableCH, boolean bEnable, String user, String passwd) {}
	@Override public int requestOldestRecDate() { return 0; }
	@Override public void requestPlayFast(int[] channel, boolean forward, int interval) {}
	@Override public void requestPlayNormal(int[] channel, boolean forward, int interval) {}
	@Override public void requestPlayNormal_Ex(int channels, int fps, int dummy) {}
	@Override public void requestCHOpen_Ex(int[] channel, int profile, int framerate, int width, int height, int dummy) {}
	@Override public void requestEventLog_Ex(long startTime, long endTime, int channelmask, String type) {}
	@Override public void requestVODTransControl_Ex(int zip_size, int qulity, int hours, int mins, int stream) {}
	@Override public void requestCHOpen(int[] channel, int profile, int framerate, int width, int height) {}
	@Override public void requestCHClose(int[] channel) {}
	@Override public void requestCHClose_Ex(int[] channel, int closeAll) {}
	@Override public void requestPTZ(int channel, int data) {}
	@Override public void requestPTZ_Menu_Ctrl(int channel, int command) {}
	@Override public void requestPresetSet(int channel, int data, int preset) {}
	@Override public void requestPresetGO(int channel, int preset) {}
	@Override public void requestDevice_Detach_All() {}
	@Override public boolean CanDualStream() { return false; }
	@Override public boolean CanVODDualStream() { return false; }
	@Override public void request_Hik_img(int channel, int log_index, int log_Type, int img_index, String serial) {}
	@Override public void request_Log_img(int channel, int log_index, int log_Type, int img_index) {}
	@Override public void requestSendMetadata(int channel, String type, String data) {}
	@Override public void RequestChannelAudioOpen(int channel) {}
	@Override public void RequestChannelAudioClose(int channel) {}
	@Override public void requestLastRecDateTime() {}
	@Override public void requestRecordTime(int channel, int date, int scanOption) {}
	@Override public void requestPauseContinue_Ex(boolean bPause) {}
	@Override public void requestPauseContinue(int[] channel, boolean bstream) {}
	@Override public void requestInternalPauseContinue(int channel, boolean bstream) {}
	@Override public void requestRandomSeek(int[] channel, int date, int time) {}
	@Override public void requestSendAudioStream(AudioPacket audio) {}
	@Override public void requestSendVideoStream(VideoPacket video) {}
	@Override public void requestTalkbackOnOff(boolean bOn) {}
	@Override public void requestTalkbackTrans(int type, byte[] data) {}
	@Override public void requestPortableChMsk() {}
	@Override public void requestEventLog(int channel) {}
	@Override public void requestSearchInfo() {}
	@Override public void requestRemoteSet(String ip) {}
	@Override public void requestWitnessLogin(boolean bAutoReLogin, int witnessID) {}
	@Override public void requestRelayInfo() {}
	@Override public void requestRelayOnOff(int onoff, boolean bInit) {}
	@Override public void requestTwoway(boolean bOn) {}
}
