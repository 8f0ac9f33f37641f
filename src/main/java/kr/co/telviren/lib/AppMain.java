/*
 * Keeps process-wide state for the app: the device, real-time event and push-token databases, push
 * and notice flags, and one network session to a remote device. connect builds a NetCore source
 * with a SourceCallback listener, and checkP2P may first send the address through a local
 * FNRelayServer relay. recvLogin then issues the request that getRecordDateInfo or
 * getIntelliSearchInfo left in RequestType and req_recDate. Several helpers open their database on
 * first use, but the device lookups need db and its device list to be loaded already. The other
 * methods turn packed integer dates and times into strings or milliseconds, and fetch notice data
 * over HTTP.
 */
package kr.co.telviren.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fnsys.mprms.lib.FNRelayServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.MetaPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.ThermalPacket;
import kr.co.telviren.lib.source.VideoPacket;
import kr.co.telviren.lib.util.EncDecrypter;
import kr.co.telviren.lib.util.FileUtils;

public class AppMain extends Application {

	public static final String DEBUG_TAG = "AppMain";

	/**
	 * Message code that notiPopup puts in Message.what for whichever activity handler receives the
	 * popup text.
	 */
	public static final int MSG_PUSH_ALARM = 500;

	public static Handler handler = new Handler();

	/**
	 * Set in the constructor, so getInstance returns the Application object once the process has
	 * created it.
	 */
	private static AppMain myApp;

	public DBManager db;
	public DBM_RT_Evnt rtevent_db; //push event DB
	public PushTokenDBManager token_db;//push token DB

	static AppMain _instaance;

	/**
	 * Field separator that sumDVRListString places between the encrypted fields of one device.
	 */
	static String SEP = "@:@";

	/**
	 * Shared relay; checkP2P creates it and disconnect stops and clears it, so the next P2P
	 * address gets a new one.
	 */
	public static FNRelayServer mRelay = null;

	//공지사항 관련 변수들..
	private int noticeID = 0;
	private String lastNotice = "";
	private boolean noticeChecked = false;

	private String m_DeviceID = ""; //push token
	private int m_Noti_Event = 0;
	private boolean m_bStartByNotification = false;

	private boolean isPush = false;

	private boolean m_bAppRunning = false;

	private xmlEventItems m_latest_log = new xmlEventItems();

	/**
	 * Current session; connect replaces it and disconnect nulls it, and bConnected and bLoginOK
	 * track its progress.
	 */
	private PacketSource source = null;
	private boolean bLoginOK = false;

	private String errmsg="";
	private String P2PUID = "";
	private int connecttype = 0;
	private boolean bTrytoP2P = false;

	/**
	 * Holds 201 or 301 and selects the request recvLogin sends after login: 201 asks for record
	 * dates, 301 for intelligent-search info.
	 */
	private int RequestType = 0;

	private lib_DeviceInfo Dev_Info;

	private boolean bConnected = false;

	private int req_recDate = 0;

	SoundPool soundPool;
	SoundManager soundManager;
	boolean play = false;
	int playSoundId;

	public static AppMain getMainViewModel() {
		return _instaance;
	}

	public AppMain() {
		myApp = this;
		Log.i(DEBUG_TAG, "AppMain()");
		FileUtils.makeDirectory();
	}

	/**
	 * Adds one device row, opening and reading the device DB first if this is the first use;
	 * Integer.parseInt throws NumberFormatException when sitePort is not a decimal number. The
	 * last two arguments to db.add are fixed values.
	 */
	public void setExternalDeivceInfo(String siteName, String siteIP,
									  String sitePort, String user_id, String user_pwd) {

		if (db == null) {
			openDB();
			db.readDB();
		}
		db.add(siteName, siteIP, Integer.parseInt(sitePort), user_id,
				user_pwd, 9010, 0);
	}

	//token을 셋업함. token_db에 저장함
	public void setDeviceID(String token, boolean nReass) {
		// The token is kept in memory on every call, but it reaches token_db only when nReass is
		// true.
		m_DeviceID = token;
		Log.i(DEBUG_TAG, "Set Device ID :"+ m_DeviceID);
		String version = "";
		try {
			// If the package lookup fails, version stays empty and the empty string is saved next
			// to the token.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) { }

		//nReass이면 DB 삭제 후, 저장함
		if(nReass){
			if (token_db == null)
				openPushTokenDB();

			// Clearing the table before adding keeps exactly one row, so later reads of entry 0
			// get this token.
			token_db.DeleteAll();
			token_db.add(version, token, "");
			closePushTokenDB();
		}
	}
	//첫번째 token 을 반환함.
	public String getDeviceID() {
		// Reads from token_db only while the cached token is empty; after that the cached value is
		// returned without going back to the DB.
		if(m_DeviceID.isEmpty()){
			if (token_db == null)
				openPushTokenDB();

			token_db.readDB();
			m_DeviceID = token_db.getToken(0);//저장된 정보를 읽어옴
		}
		return m_DeviceID;
	}

	public void setStartByNotification(boolean bStartByNotification) {
		m_bStartByNotification = bStartByNotification;
	}
	public boolean isStartByNoti() {
		return m_bStartByNotification;
	}

	/**
	 * Sends the text to the settings screen while Act_Setting.isSetting is true, otherwise to
	 * Act_blank_Viewer's handler.
	 */
	public void notiPopup(String msg) {
		Message nMsg = Message.obtain();
		nMsg.what = MSG_PUSH_ALARM;
		nMsg.obj = msg;

		if (nMsg == null)
			return;

		if(Act_Setting.isSetting == true){
			Act_Setting.uiHandler.sendMessage(nMsg);
		}else{
			Act_blank_Viewer.uiHandler.sendMessage(nMsg);
		}
	}

	public void setPushStatus(boolean status) {
		isPush = status;
	}

	public boolean getPushStatus() {
		return isPush;
	}

	public void setAppRunning(boolean nRun) {
		m_bAppRunning = nRun;
	}

	public boolean isAppRunning() {
		return m_bAppRunning;
	}


	/**
	 * Appends one real-time event row, opening and reading the event DB on first use in the same
	 * way setExternalDeivceInfo does for devices.
	 */
	public void setRTEvnetInfo(int DId, int ch, int time, String date, String log, String email, String phone, String name, String id) {
		if (rtevent_db == null) {
			openRTEventDB();
			rtevent_db.readDB();
		}

		rtevent_db.add(DId, ch, time, date, log, email, phone, name, id);
	}

	public xmlEventItems getLatestLog() {
		return m_latest_log;
	}

	public void setXmlLatestEvent(xmlEventItems event) {
		m_latest_log = event;
	}


	/**
	 * Returns the class name of the first launcher activity in this package, or an empty string
	 * when the query finds none.
	 */
	private String getLauncherClassName() {

		Intent mIntent = new Intent(Intent.ACTION_MAIN);
		mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mIntent.setPackage(getPackageName());
		PackageManager mPm = getPackageManager();
		List<ResolveInfo> appList = mPm.queryIntentActivities(mIntent, 0);

		if (appList != null && appList.size() > 0) {
			ResolveInfo launcher = appList.get(0);
			return launcher.activityInfo.name;
		}

		return "";
	}

	public int getNotiEventType() {
		return m_Noti_Event;
	}

	public static AppMain getInstance() {
		return myApp;
	}

	public void openRTEventDB(){
		rtevent_db =  new DBM_RT_Evnt(getApplicationContext());
		rtevent_db.InitDB();
	}

	public void closePushDB(){
		rtevent_db.DBRelease();

		if(rtevent_db != null){
			rtevent_db.close();
		}
	}
	public void openDB() {
		if (db == null)
			db = new DBManager(getApplicationContext());
		db.InitDB();
	}

	public void closeDB(){
		db.DBRelease();

		if(db != null){
			db.close();
		}
	}

	/**
	 * Removes rows one at a time from the end. The loop tests the count of the list that readDB
	 * fills, so it re-reads after each delete.
	 */
	public void deleteAllDB() {
		if (db == null) {
			openDB();
		}
		if (db.lib_DeviceList == null) {
			db.InitDB();
		}

		db.readDB();
		while (db.lib_DeviceList.getCount() > 0) {
			db.delLastRow();
			db.readDB();
		}
	}

	public int getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(int noticeID) {
		this.noticeID = noticeID;
	}

	public String getLastNotice() {
		return lastNotice;
	}

	public void setLastNotice(String lastNotice) {
		this.lastNotice = lastNotice;
	}

	public boolean isNoticeChecked() {
		return noticeChecked;
	}

	public void setNoticeChecked(boolean noticeChecked) {
		this.noticeChecked = noticeChecked;
	}

	/**
	 * Fetches the newest notice number and then, if it is positive, that notice's title; both
	 * requests run on the calling thread.
	 */
	public int checkLastNotice() {
		String myurl = "http://notice.example/m_notice_max.php";
		try {
			URL url = new URL(myurl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			Log.i(DEBUG_TAG, "length : " + con.getContentLength());
			Log.i(DEBUG_TAG, "respCode : " + con.getResponseCode());
			Log.i(DEBUG_TAG, "contentType : " + con.getContentType());
			Log.i(DEBUG_TAG, "content : " + con.getContent());

			InputStream instream = con.getInputStream();    //input stream
			byte[] byteBuffer = new byte[10];            //데이터를 담을 곳

			// One read of at most 10 bytes; at end of stream it returns -1, the loop below does
			// not run, and r stays 0.
			int datasize = instream.read(byteBuffer);    //byteBuffer에 실제 데이터를 읽어옴

			int g = 1;
			int r = 0;

			// 끝에서부터 10진수 숫자를 읽음. 숫자가 아닌 문자가 있으면 0
			for (int i = datasize; i > 0; i--) {
				if ((byteBuffer[i - 1] > 47) && (byteBuffer[i - 1] < 58)) {
					r += (byteBuffer[i - 1] - 48) * g;
					g *= 10;
				} else {
					r = 0;
					break;
				}
			}
			Log.i(DEBUG_TAG, "read Size : " + datasize + ",notice_id : " + r);
			// noticeID is written only when the first request succeeds; if it throws, the earlier
			// noticeID is kept and decides whether the title request runs.
			noticeID = r;

			instream.close();                //스트림 닫기
			con.disconnect();
		} catch (Exception e) {
			Log.i(DEBUG_TAG, "Error in HTTP Call : " + e);
		}

		if (noticeID > 0) {
			// Set to null first, so a failed title request leaves lastNotice null rather than an
			// older title.
			lastNotice = null;
			myurl = "http://notice.example/m_notice_title.php?e_seq=" + noticeID;
			try {
				URL url = new URL(myurl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				Log.i(DEBUG_TAG, "length : " + con.getContentLength());
				Log.i(DEBUG_TAG, "respCode : " + con.getResponseCode());
				Log.i(DEBUG_TAG, "contentType : " + con.getContentType());
				Log.i(DEBUG_TAG, "content : " + con.getContent());

				InputStream instream = con.getInputStream();    //input stream
				byte[] byteBuffer = new byte[512];            //데이터를 담을 곳

				int datasize = instream.read(byteBuffer);    //byteBuffer에 실제 데이터를 읽어옴

				// The title is decoded as EUC-KR from the bytes returned by a single read of up to
				// 512 bytes.
				lastNotice = new String(byteBuffer, 0, datasize, "EUC-KR");

				Log.i(DEBUG_TAG, "read Size : " + datasize + ",String : " + lastNotice);

				instream.close();                //스트림 닫기
				con.disconnect();
			} catch (Exception e) {
				Log.i(DEBUG_TAG, "Error in HTTP Call : " + e);
			}
		}


		return noticeID;
	}


	/**
	 * Returns true only when a different device (a different id) already uses the name, so an
	 * entry being edited can keep its own name. Needs db and lib_DeviceList to be loaded.
	 */
	public boolean checkExistDeviceName(String name, int id) {
		boolean result = false;
		int len = db.lib_DeviceList.DeviceList.size();
		for (int i = 0; i < len; i++) {
			lib_DeviceInfo deviceInfo = db.lib_DeviceList.DeviceList.get(i);
			if (deviceInfo.siteName.equals(name)) {
				if ((deviceInfo.id != id)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Matches on both address and port; the first match returns true at once.
	 */
	public boolean checkExistDeviceIPPORT(String ip, int port) {
			/* exist or not */
		boolean result = false;
		int len = db.lib_DeviceList.DeviceList.size();
		for (int i = 0; i < len; i++) {
			lib_DeviceInfo deviceInfo = db.lib_DeviceList.DeviceList.get(i);
			if (deviceInfo.siteIP.equals(ip) && deviceInfo.sitePort == port)
				return true;
		}
		return result;
	}

	/**
	 * Returns the id of the first device whose address matches, whatever its port, or -1 if none
	 * matches.
	 */
	public int getDVRID_by_Addr(String addr) {
		lib_DeviceInfo deviceInfo;
		int len = db.lib_DeviceList.DeviceList.size();
		for (int i = 0; i < len; i++) {
			deviceInfo = db.lib_DeviceList.DeviceList.get(i);
			if (deviceInfo.siteIP.equals(addr)) {
				return deviceInfo.id;
			}
		}
		return -1;
	}

	public int getDVRID_by_Addr_Port(String addr, int port) {
		lib_DeviceInfo deviceInfo;
		int len = db.lib_DeviceList.DeviceList.size();
		for (int i = 0; i < len; i++) {
			deviceInfo = db.lib_DeviceList.DeviceList.get(i);
			if (deviceInfo.siteIP.equals(addr) && deviceInfo.sitePort == port) {
				return deviceInfo.id;
			}
		}
		return -1;
	}

	/**
	 * Each device becomes one line of eight fields, each encrypted on its own and joined by SEP,
	 * and the whole text is then encrypted again. An empty list returns "" without encryption, and
	 * any exception from EncDecrypter reaches the caller.
	 */
	public String sumDVRListString() throws Exception {
		int len = db.lib_DeviceList.DeviceList.size();
		if (len == 0)
			return "";
		StringBuilder list_str = new StringBuilder();
		lib_DeviceInfo deviceInfo;

		for (int i = 0; i < len; i++) {
			deviceInfo = db.lib_DeviceList.DeviceList.get(i);
			StringBuilder DVRINFO_STR = new StringBuilder();

			DVRINFO_STR.append(EncDecrypter.getEncString(deviceInfo.siteName));
			DVRINFO_STR.append(SEP);
			DVRINFO_STR.append(EncDecrypter.getEncString(deviceInfo.siteIP));
			DVRINFO_STR.append(SEP);
			DVRINFO_STR.append(EncDecrypter.getEncString(String.valueOf(deviceInfo.sitePort)));
			DVRINFO_STR.append(SEP);
			DVRINFO_STR.append(EncDecrypter.getEncString(deviceInfo.userID));
			DVRINFO_STR.append(SEP);
			DVRINFO_STR.append(EncDecrypter.getEncString(deviceInfo.userPW));
			DVRINFO_STR.append(SEP);
			DVRINFO_STR.append(EncDecrypter.getEncString(String.valueOf(deviceInfo.webPort)));
			DVRINFO_STR.append(SEP);
			DVRINFO_STR.append(EncDecrypter.getEncString(String.valueOf(deviceInfo.p2pType)));
			DVRINFO_STR.append(SEP);
			DVRINFO_STR.append(EncDecrypter.getEncString(String.valueOf(deviceInfo.favorite)));
			DVRINFO_STR.append("\n");
			Log.i(DEBUG_TAG, "DVRINFO_DATA : " + i);
			list_str.append(DVRINFO_STR.toString());
		}

		return EncDecrypter.EncryptYJL_data(list_str.toString());
	}

	/**
	 * Returns true when a running process whose name equals pkgName has foreground importance; any
	 * other result, including no match, gives false.
	 */
	public static boolean isForegroundApp( Context context, String pkgName ) {

		ActivityManager am      = (ActivityManager)context.getSystemService( ACTIVITY_SERVICE );

		List< ActivityManager.RunningAppProcessInfo > l    = am.getRunningAppProcesses();

		Iterator< ActivityManager.RunningAppProcessInfo > i    = l.iterator();

		while( i.hasNext() ) {

			ActivityManager.RunningAppProcessInfo    info = ( i.next() );

			if( info != null && info.processName != null && info.processName.equals( pkgName ) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ){
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns "" for a date of zero or less or a negative time. Otherwise it joins getStringDate
	 * and getStringTime with a space, and a time of 0 becomes "00:00:00".
	 */
	public String getStringDateTime(int intDate,int intTime){
		String strDateTime = "";
		if(   intDate <= 0 || intTime < 0)
			return strDateTime;
		if(intTime == 0){
			strDateTime = String.format("%s 00:00:00",getStringDate(intDate));
		}else{
			strDateTime = String.format("%s %s",getStringDate(intDate),getStringTime(intTime));
		}
		Log.i(DEBUG_TAG,"getStringDateTime : " + strDateTime);
		return strDateTime;
	}

	/**
	 * Splits a YYYYMMDD integer by division: year = value/10000, month and day from the last four
	 * digits. Month and day get a leading zero below 10, giving YYYY/MM/DD.
	 */
	public String getStringDate(int intDate){
		if(intDate <= 0 )
			return "";
		int year = intDate/10000;
		int month_day = intDate%10000;
		int month = month_day/100;
		int day = month_day%100;

		String result = String.format("%s/%s/%s",String.valueOf(year),(month < 10)?String.format("0%d",month):String.valueOf(month),(day < 10)?String.format("0%d",day):String.valueOf(day));
		Log.i(DEBUG_TAG,"getStringDate : " + result);
		return result;
	}

	/**
	 * Splits an HHMMSS integer the same way. For 93005: hour 9, min 30, sec 5, printed "09:30:05".
	 */
	public String getStringTime(int intTime){
		if(intTime < 0)
			return "";
		String result;
		if(intTime == 0){
			result = String.format("00:00:00");
		}else{
			int hour = intTime / 10000;
			int min_sec = intTime % 10000;
			int min = min_sec/100;
			int sec = min_sec%100;

			result = String.format("%s:%s:%s",(hour < 10)?String.format("0%d",hour):String.valueOf(hour),(min < 10)?String.format("0%d",min):String.valueOf(min),(sec < 10)?String.format("0%d",sec):String.valueOf(sec));
		}
		Log.i(DEBUG_TAG,"getStringTime : " + result);
		return result;
	}
	public long getMilliDateTime(int date,int time){
		if(date <= 0 || time < 0)
			return  0;
		int year = date/10000;
		int month_day = date%10000;
		int month = month_day/100;
		int day = month_day%100;
		int hour = time / 10000;
		int min_sec = time % 10000;
		int min = min_sec/100;
		int sec = min_sec%100;

		Calendar cal = Calendar.getInstance();

		// Calendar months count from zero, so month-1 maps the packed month onto Calendar's field.
		cal.set(year,month-1,day,hour,min,sec);
		Log.i(DEBUG_TAG,"getMilliDateTime : " + cal.getTimeInMillis());
		return cal.getTimeInMillis();
	}

	/**
	 * Packs the time again after Calendar normalises it, so out-of-range parts roll over. For time
	 * 256000: hour 25, minute 60 becomes 02:00:00 of the next day and returns 20000. The date only
	 * matters for that rollover.
	 */
	public int getDateTimeInt(int intDate,int intTime){
		Calendar calTime = Calendar.getInstance();
		calTime.clear();
		int year = intDate/10000;
		int month_day = intDate%10000;
		int month = month_day/100;
		int day = month_day%100;

		int hour = intTime/10000;
		int min_sec = intTime%10000;
		int min = min_sec/100;
		int sec = min_sec%100;

		calTime.set(year,month-1,day,hour,min,sec);

		return (calTime.get(Calendar.HOUR_OF_DAY)*10000 + calTime.get(Calendar.MINUTE)*100 + calTime.get(Calendar.SECOND));
	}

	public String getDeviceLocale(){
		return getResources().getConfiguration().locale.getLanguage();
	}

	public String getMacAddress(){
		WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Listener for the NetCore session that connect creates; login and errors change this
	 * AppMain's connection fields, while most other callbacks only log.
	 */
	public class SourceCallback implements PacketSource_Listener {
		@Override
		public void recvConnect(boolean isSuccess) {
			if (isSuccess) {
				Log.i(DEBUG_TAG, "recvConnect() " + isSuccess);
				// After a successful connect the session asks for bypass; on failure it only logs
				// errmsg, which still holds the text set by the last recvError.
				source.requestBypass();
			} else {
				Log.i(DEBUG_TAG, "@@@@recvConnect()_connectFail" + errmsg);
				return;
			}
		}

		@Override
		public boolean recvLogin(lib_DeviceInfo info) {
			// Stores the returned device info and marks the session logged in and connected before
			// issuing the request held in RequestType.
			Dev_Info = info;
			Log.i(DEBUG_TAG, "recvLogin() : " + Dev_Info.siteIP);
			bLoginOK = true;
			bConnected = true;

			if(RequestType == 201)
				source.requestRecordDate(req_recDate,0);
			else if(RequestType == 301){
				// Requests channels 0 to 3: 1+2+4+8 gives mask 15. A fresh connection always uses
				// these four, whatever channel range getIntelliSearchInfo was given.
				int nCH=4;
				int bit = 0;
				for (int i=0; i<nCH; i++)
					bit += (1 << i);
				source.requestIntelliSearchInfo(req_recDate, bit);
			}
			return true;
		}

		@Override
		public void recvDeviceInfo(lib_DeviceInfo info) {
			Log.i(DEBUG_TAG, "@@@@recvDeviceInfo()");
		}

		@Override
		public void recvLogImage(int ch, int i, byte[] snapshot) {

		}

		@Override
		public void recvVPacket(VideoPacket data) {
			Log.i(DEBUG_TAG, "recvVPacket() ");

		}

		@Override
		public void recvAPacket(AudioPacket data) {
			Log.i(DEBUG_TAG, "recvAPacket() ");
		}

		@Override
		public void recvCHError(mFocusError err, int ch) {}

		@Override
		public void recvError(mFocusError err) {
			// Code 0 gives the same message as CONN_FAIL. Codes not listed leave errmsg as it was.
			switch (err.code) {
				case 0:
					errmsg = getString(R.string.error_conn_fail); // 접속실패
					break;
				case mFocusError.CONN_FAIL:
					errmsg = getString(R.string.error_conn_fail); // 접속실패
					break;
				case mFocusError.NETWORK_ERROR:
					errmsg = getString(R.string.error_network_error); // 네트워크 에러
					break;
				case mFocusError.CONN_REFUSE:
					errmsg = getString(R.string.error_conn_refuse); // 접속을 거부합니다.
					break;
				case mFocusError.LOGIN_USER_ID:
					errmsg = getString(R.string.error_login_user_id); // 사용자 ID가 일치하지
					// 않습니다.
					break;
				case mFocusError.LOGIN_USER_PWD:
					errmsg = getString(R.string.error_login_user_pwd); // 사용자 비밀번호가 일치하지
					// 않습니다.
					break;
				case mFocusError.NO_PERMISSION:
					errmsg = getString(R.string.error_no_permission); // 해당사용자는 권한이 없습니다.

					break;
			}
			Log.i("[ACT_MON]", "### connecttype = " + connecttype + "  ### bTrytoP2P = " + bTrytoP2P);
			// P2P retry: checkP2P(P2PUID) flips bTrytoP2P back to false and restarts the relay,
			// then connect reconnects to the loopback address. That connect's checkP2P sees a
			// dotted address and sets connecttype to 0, so another error on the retried session is
			// only logged.
			if (connecttype == 1 && bTrytoP2P ) {
				checkP2P(P2PUID);
				connect(Dev_Info);
			} else {
				Log.i(DEBUG_TAG, "@@@@Receive_ERROR_ Network ["+ errmsg + "]");
			}
		}
		@Override
		public void recvCheckAlive() {}

		@Override
		public void recvRespOpenCH(int ch, boolean isAudio) {
			Log.i(DEBUG_TAG, "recvRespOpenCH()["+ ch + "]");
		}

		@Override
		public void recvRespCloseCH(int ch) {
			Log.i(DEBUG_TAG, "recvRespCloseCH() ["+ ch +"]");
		}

		@Override
		public void recvRespPlayFast(int ch) {
			Log.i(DEBUG_TAG, "recvRespPlayFast()["+ ch + "]");
		}

		@Override
		public void recvRespPlayNormal(int ch) {
			Log.i(DEBUG_TAG, "recvRespPlayNormal()["+ ch + "]");
		}

		@Override
		public void recvRespPlayNormal_Ex(int ch, int framerate) {}

		@Override
		public void recvRecDate(boolean[] recdate_flags) {
			Log.i(DEBUG_TAG, "recvRecDate()");
			int i =0;
			for(i = 0; i < 31; i++)
			{
				if(recdate_flags[i] == true)
				{

				}
			}

		}

		@Override
		public void recvRecTime(int time, int ch) {

			Log.i(DEBUG_TAG, "recvRecDate()" + time);

		}

		@Override
		public void recvRespRandomSearch(int ch) {
			Log.i(DEBUG_TAG, "recvRespRandomSearch()["+ +ch+"]");
		}

		@Override
		public void recvIntelliInfo(byte[] data, int datasize, int numofchannels) {}

		@Override
		public void recvLastRecDateTime(int date, int time) {
			Log.i(DEBUG_TAG, "recvRecDate() "+date+" //// "+time);
		}

		@Override
		public void recvRespRelayInfo(byte ch, byte[] inout) {
			Log.i(DEBUG_TAG, "recvRespRelayInfo() "+ ch);
		}

		@Override
		public void recvRespRelaySet(boolean isRelaySet)  {
			Log.i(DEBUG_TAG, "recvRespRelaySet() ");
		}

		@Override
		public void recvRespDeviceRegCheck(boolean registered, String key) {
			Log.i(DEBUG_TAG, "recvRespDeviceRegCheck()["+registered + "]");
		}

		@Override
		public void recvRespDeviceAttach(boolean success) {
			Log.i(DEBUG_TAG, "recvRespDeviceAttach() "+success);
		}

		@Override
		public void recvRespDeviceDetach(boolean success) {
			Log.i(DEBUG_TAG, "recvRespDeviceDetach() "+success);
		}

		@Override
		public void recvRespDeviceDetachAll(boolean success){}

		@Override
		public void recvPOSPacket(POSPacket pos) {
			Log.i(DEBUG_TAG, "recvPOSPacket() ");
		}

		@Override
		public void recvMetaPacket(MetaPacket meta) {}

		@Override
		public void recvEventLog(byte[] data, int size) {
			Log.i(DEBUG_TAG, "recvEventLog() "+size);
		}

		@Override
		public void recvEventLog_Ex(ArrayList<lib_EventItem_Ex> items, long totalcount) {
			Log.i(DEBUG_TAG, "recvEventLog_Ex() "+totalcount);
		}

		@Override
		public void recvPortableChMsk(int ch, int[] item, int datasize, String msg) {
			Log.i(DEBUG_TAG, "recvPortableChMsk() "+msg);
		}

		@Override
		public void recvPortableRecSetup(byte mode, byte Capacity) {
			Log.i(DEBUG_TAG, "recvPortableRecSetup() "+ Capacity);
		}

		@Override
		public void recvtoken(String token, int sequence) {}

		@Override
		public void recvVODTransCtrl(int State) {
			Log.i(DEBUG_TAG, "recvVODTransCtrl() "+ State);
		}

		@Override
		public void recvRespVODTransCtrl_Ex(int State, int result) {

		}

		@Override
		public void recvRemoteSet(lib_remote_set remote_set) {}

		@Override
		public void recvEndofDate(int ch) {
		}

		@Override
		public void recvTalkback_OnOff(boolean open, int channel) {
		}

		@Override
		public void recvThermalPacket(ThermalPacket data) {

		}
	}

	/**
	 * Stores the date, then always starts a new session, dropping any current source first;
	 * recvLogin sends the record-date request after login.
	 */
	public void getRecordDateInfo(lib_DeviceInfo deviceInfo, int req_recDate){
		this.req_recDate = req_recDate;
		RequestType = 201;
		if(source != null || bConnected == true)
			disconnect();
		connect(deviceInfo);
	}

	/**
	 * When already connected, sends the request at once with a mask of channels nStartCH to nCH-1.
	 * For 2 and 4 that is 4+8 = 12, and nStartCH >= nCH gives 0. Otherwise it connects and
	 * recvLogin sends the request.
	 */
	public void getIntelliSearchInfo(lib_DeviceInfo deviceInfo, int req_recDate, int nStartCH, int nCH){
		this.req_recDate = req_recDate;
		RequestType = 301;
		if(source == null || bConnected == false)
			connect(deviceInfo);
		else {
			int bit = 0;
			for (int i = nStartCH; i < nCH; i++)
				bit += (1 << i);
			source.requestIntelliSearchInfo(req_recDate, bit);
		}
	}

	/**
	 * Login and connection flags are cleared before the new source exists, so callbacks from the
	 * new session start from a clean state.
	 */
	protected void connect(lib_DeviceInfo siteInfo){
		bLoginOK = false;

		// Dev_Info has to be assigned before checkP2P below, because checkP2P writes siteIP and
		// sitePort into it. It is a copy, so the caller's entry keeps its P2P id.
		Dev_Info = siteInfo.clone();

		// A connected session goes through disconnect, which also stops the relay and clears
		// bTrytoP2P. A session that never connected only has its source closed.
		if (source != null) {
			if (bConnected == true)
				disconnect();
			else
				source.disconnect();
			source = null;
		}

		bConnected = false;
		source = new NetCore();
		source.setListener(new SourceCallback());
		checkP2P(Dev_Info.siteIP);

		Log.i(DEBUG_TAG, "ReqCONNECT() ");
		// When connect reports failure right away, the source is dropped, so getIntelliSearchInfo
		// will try a new connection next time.
		if (!source.connect(Dev_Info)) {
			source.disconnect();
			source = null;
		}

	}

	/**
	 * An id that contains no dot and is 20 or 22 characters long is treated as a P2P id. Anything
	 * else sets connecttype to 0 and leaves Dev_Info unchanged.
	 */
	public void checkP2P(String devID) {
		int len = devID.length();

		if ((devID.contains(".")) || !(len == 20 || len == 22)) {
			connecttype = 0;
		} else {

			FNRelayServer.InitP2PAgent(4);
			if (mRelay == null) {
				mRelay = new FNRelayServer();
			}
			// The relay is reached on the loopback address. sitePort is replaced by the port that
			// startService or startService2 returns. This rewrites Dev_Info (connect's copy of the
			// caller's entry), so Dev_Info must be set before calling. Because the new address
			// contains a dot, a later checkP2P on the rewritten siteIP takes the plain-address branch.
			Dev_Info.siteIP = "127.0.0.1";
			switch (Dev_Info.p2pType) {
				case 1:
					Dev_Info.sitePort = mRelay.startService2(mRelay.mId,
							devID, 10000, false, 0);
					P2PUID = devID;
					// Each P2P call flips bTrytoP2P, so a second call for the same connection
					// turns it off and recvError does not retry again.
					if (!bTrytoP2P)
						bTrytoP2P = true;
					else
						bTrytoP2P = false;
					break;
				case 2:
					Dev_Info.sitePort = mRelay.startService(mRelay.mId,
							devID, 10000);
					P2PUID = devID;
					if (!bTrytoP2P)
						bTrytoP2P = true;
					else
						bTrytoP2P = false;
					break;
				default:
					break;
			}
			// connecttype becomes 1 for any P2P-shaped id, even when p2pType matches neither case
			// and no relay service starts.
			connecttype = 1;
		}
	}

	/**
	 * Stops and releases the relay first, so the next checkP2P creates a new one. Anything thrown
	 * while closing the source is swallowed, and source and bConnected are still reset.
	 */
	public void disconnect() {
		if (mRelay != null) {
			mRelay.stopService(mRelay.mId);
			FNRelayServer.DeinitP2PAgent();
			mRelay = null;
			Log.i(DEBUG_TAG, "FNRelayServer is deinit");
		}

		bTrytoP2P = false;
		try {
			if (source != null)
				source.disconnect();
			source = null;

		} catch (Throwable e) {
		}

		bConnected = false;
	}

	/**
	 * Creates the token DB helper only once, then initialises it and loads the stored rows each
	 * time it is called.
	 */
	public void openPushTokenDB(){
		if (token_db == null)
			token_db = new PushTokenDBManager(getApplicationContext());

		token_db.InitDB();
		token_db.readDB(); //저장된 정보를 읽어온다.
	}

	public void closePushTokenDB(){
		token_db.DBRelease();
		if(token_db != null){
			token_db.close(); //DB 닫기
		}
	}

	/**
	 * Compares with entry 0 only; token_db must be open, and a null token argument throws.
	 */
	public boolean checkToken(String token) {
		String tmptoken = token_db.getToken(0);

		if(token.equals(tmptoken))
			return true;

		return false;

	}

	public String getprevAppVers() {
		return token_db.cur_ver;
	}

	/**
	 * Both branches return the first token, so every index gives the same value.
	 */
	public String getToken(int index) {

		if(index == 0)
			return token_db.first_token;
		else
			return  token_db.first_token;
	}

	public static int getCharNumber(String str, char x) {

		char ch;
		int count = 0;

		for (int i = 0; i < str.length(); i++) {
			ch = str.charAt(i);

			if (ch == x) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only logs the estimated bandwidth of the active network, dividing kbps by 1024 with integer
	 * division, so 5000 kbps logs as 4.
	 */
	public void getConnectingSpeed2() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();

		NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
		int downSpeed = nc.getLinkDownstreamBandwidthKbps(); // Returns the estimated download bandwidth for this network. ( kbps )
		int upSpeed = nc.getLinkUpstreamBandwidthKbps(); // Returns the estimated  upload bandwidth for this network. ( kbps )
		Log.d("fps", " DOWN SPEED : [ " + downSpeed/(1024) + " Mbps ]  - UP SPEED [ " + upSpeed/(1024) + " Mbps ]");
	}

	/**
	 * Creates the SoundPool and SoundManager on first use and registers the warning sound under
	 * key 0 once. Two seconds later a main-looper task pauses the sound only if play is true, then
	 * clears play.
	 */
	private void warningSound() {
		if(soundPool == null)
			soundPool = new SoundPool.Builder().build();
		if(soundManager == null) {
			soundManager = new SoundManager(this, soundPool);
			soundManager.addSound(0, R.raw.warning);
		}
		playSoundId = soundManager.playSound(0);

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(play == true) {
					soundManager.pauseSound(playSoundId);
					play = false;

				}
			}
		}, 2000);

	}
	/**
	 * Ignores both arguments and always returns true.
	 */
	public static boolean isConnectionFast(int type, int subType){
		return true;
	}
}
