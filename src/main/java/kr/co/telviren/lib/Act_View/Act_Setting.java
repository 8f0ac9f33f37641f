/*
 * Activity that edits and saves the server connection settings (address, web port, video port) in
 * the "pref" preferences file, looks up registered domains by a search text over HTTP, and runs a
 * push-alarm switch. When started with a push user id, onCreate builds connInfo from the stored
 * domain and ports. checkP2P may then point connInfo at a local relay endpoint, and connect opens
 * a NetCore packet source that reports to SourceCallback. After login, the callback marks the
 * network ready, asks whether this phone is registered, and starts a 5-second keep-alive timer.
 * Switch taps send attach or detach requests, and the replies update the switch. Saving writes the
 * preferences and reopens Act_blank_Viewer.
 */
package kr.co.telviren.lib.Act_View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fnsys.mprms.lib.FNRelayServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.lib_EventItem_Ex;
import kr.co.telviren.lib.lib_Result_Code;
import kr.co.telviren.lib.lib_remote_set;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.rt_DDNS_Item;
import kr.co.telviren.lib.source.AudioPacket;
import kr.co.telviren.lib.source.MetaPacket;
import kr.co.telviren.lib.source.POSPacket;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.source.ThermalPacket;
import kr.co.telviren.lib.source.VideoPacket;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Also takes relay events through FNRelayServer.NxRelayCallback; onRelayEvent ignores them.
 */
public class Act_Setting extends ParentActivity implements FNRelayServer.NxRelayCallback{

	
	
	public static final String DEBUG_TAG = "[Act_Setting]";
	
	/**
	 * Static, so every instance shares it; the source callbacks post their UI updates through it,
	 * and getHandler hands it to other code.
	 */
	private static Handler mHandler = new Handler();
	
	/**
	 * Static and created only once, in checkP2P; each later call reuses it and points its callback
	 * at the current activity.
	 */
	public static FNRelayServer mRelay = null;
	
	private AlertDialog alertDialog = null;
	private AlertDialog.Builder alertDialogBuilder = null;

	
	 
	private PacketSource paketSource = null;
	
	private lib_DeviceInfo connInfo;
	protected AppMain app;
	
	/**
	 * Flips between true and false on each relay service checkP2P starts.
	 */
	private boolean bTrytoP2P = false;
	/**
	 * The relay UID used to identify the device when attaching push in P2P modes.
	 */
	private String P2PUID = "";
	/**
	 * 1 after a P2P setup in checkP2P, 0 for a direct address.
	 */
	private int connecttype = 0;

	private int mP2PErrNo = 0;
	/**
	 * 1 when the phone is registered for push, 0 when not; it always drives the switch's checked
	 * state.
	 */
	private int curPushStatus = 0;
	/**
	 * Set to 2 whenever a keep-alive reply arrives.
	 */
	private int m_nCheckAliveStatus = 0;

	
	protected EditText etIP;
	
	/**
	 * True after login completes; onDestroy sets it back to false.
	 */
	public static boolean isSetting = false;
	
	private TimerTask mTTaskCheck;
	private Timer timerCheck = new Timer();
	private String save_domain = "";
	private String pushId = "";
	private boolean showUI  = false;
	/**
	 * Only recvLogin sets this to true; onClickSetPush refuses to toggle until then.
	 */
	private boolean networkStatus = false;
	private Switch 	btpush;		//알람 스위치
	private EditText comment_edit, webPort_edit, videoPort_edit;
	ProgressBar pBar;
	private Button btn_search;	//검색 버튼
	private Button btn_top_prev;
	private Button save;		//적용버튼
	private LinearLayout  push_layout;
	private TextView txt_version;
	
	/**
	 * Snapshot taken in initUI; save compares it with the new values to tell whether anything
	 * changed.
	 */
	String prev_save_domain ="";
	int prev_webPort = 0;
	int prev_videoPort = 0;
	
	/**
	 * Static, so code outside this activity can send MSG_PUSH_ALARM to whichever instance assigned
	 * it last.
	 */
	public static Handler uiHandler;
	Context context;
	Document doc = null;
	/**
	 * Milliseconds the push switch stays disabled after each toggle.
	 */
	final int btnDelayTime = 2500;
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (AppMain) getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.actx_settings);
		context = this;

		
		Intent intent = getIntent();

		
		// Same private file that initUI and getConnectInfo read and the save button writes.
		pref = getSharedPreferences("pref",MODE_PRIVATE);    
		editor = pref.edit();
		save_domain = pref.getString("domain", "");
		
		try
		{
			// If AES.decByKey throws, pushId stays "" and showUI keeps its default of false,
			// because its line is never reached.
			pushId = AES.decByKey(AES.key, intent.getStringExtra("id"));		  //push유저 아이디
			showUI = intent.getBooleanExtra("showUI", false);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Without a push user id, connInfo stays null, so no connection is made and onClickSetPush
		// rejects the switch.
		if(!pushId.equals(""))
		{
			getConnectInfo();
		}
		initUI();	
		// checkP2P has to run before connect because it may rewrite siteIP and sitePort to the
		// local relay endpoint that NetCore then connects to.
		if(!pushId.equals("") && connInfo != null)
		{
			mP2PErrNo = 0;
			checkP2P(connInfo.siteIP);
			// Passes true only on a fresh launch, not on recreation from saved state.
			connect(savedInstanceState == null);
		}
		
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == AppMain.MSG_PUSH_ALARM)
				{
					// obj is a pipe-separated string, and only its first field is shown. For
					// "ABC|x", the popup reads "ABC" followed by a line saying a vehicle entered.
					String _s = (String) msg.obj;
					// The pipe is escaped because split takes a regular expression.
					String[] _temp = _s.split("\\|");
					 
					String text =_temp[0]+"\n" +"차량이 출입 하였습니다";
					pushPopup(text,true);
				}
				
			}
		};
		
	}

	protected void connect(boolean raiseConnectProgress) {
		// Drops any earlier source so that only one NetCore connection is open at a time.
		if (paketSource != null) {
			paketSource.disconnect();
			paketSource = null;
		}

		if (raiseConnectProgress)
		{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		
		paketSource = new NetCore();

		
		paketSource.setListener(new SourceCallback());

		// When connect fails at once, the source is discarded and the progress overlay is hidden
		// on the handler's thread.
		if (!paketSource.connect(connInfo)) {
			paketSource.disconnect();
			paketSource = null;

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					showProgressiveMsg("", false);
				}
			});
		}
	}
	
	/**
	 * Shows the ui_progress overlay with msg, or hides it. Any exception, such as a missing view,
	 * is printed and swallowed.
	 */
	public void showProgressiveMsg(String msg, boolean bshow) {
		try {
			LinearLayout ui_progress = (LinearLayout) findViewById(R.id.ui_progress);
			if (bshow) {
				TextView tp = (TextView) findViewById(R.id.txt_progress);
				ui_progress.setVisibility(View.VISIBLE);
				tp.setText(msg);
			} else {
				ui_progress.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
	}
	
	private void initUI() 
	{
		int webPort,videoPort ;
		String comment;
		pBar = (ProgressBar)findViewById(R.id.pBar);
		comment_edit = (EditText)findViewById(R.id.edit_url);
		webPort_edit = (EditText)findViewById(R.id.webport);
		videoPort_edit = (EditText)findViewById(R.id.videoport);

		save = (Button)findViewById(R.id.save);
		
		btpush = (Switch)findViewById(R.id.togbtn_push);
		btn_search = (Button)findViewById(R.id.btn_search);
		btn_top_prev = (Button)findViewById(R.id.header_prev);
		push_layout = (LinearLayout)findViewById(R.id.push_layout);
		txt_version = (TextView) findViewById(R.id.version);
		
		comment = pref.getString("comment", "");
		// These defaults match the ones in getConnectInfo, so both read the same values before the
		// first save.
		videoPort = pref.getInt("videoPort", 9010);
		webPort = pref.getInt("webPort", 9080);
		

		// The showUI extra decides whether the back button and the push section are visible.
		if(showUI)
		{
			btn_top_prev.setVisibility(View.VISIBLE);
			push_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_top_prev.setVisibility(View.INVISIBLE);
			push_layout.setVisibility(View.GONE);
		}
		
		// In push mode the address, port fields and search button are locked, so the settings
		// shown cannot be edited.
		if(!pushId.equals(""))
		{
			comment_edit.setFocusable(false);
			comment_edit.setClickable(false);
			
			webPort_edit.setFocusable(false);
			webPort_edit.setClickable(false);
			
			videoPort_edit.setFocusable(false);
			videoPort_edit.setClickable(false);
			
			btn_search.setClickable(false);
			
		}
		
		comment_edit.setText(comment);
		webPort_edit.setText(String.valueOf(webPort));
		videoPort_edit.setText(String.valueOf(videoPort));
		
		// Copies the loaded domain and ports into the prev_ fields for the later comparison on
		// save.
		if(!save_domain.equals(""))
		{
			prev_save_domain= save_domain;
		}
		if(!String.valueOf(webPort).equals(""))
		{
			prev_webPort = webPort;
		}
		if(!String.valueOf(videoPort).equals(""))
		{
			prev_videoPort =videoPort;
		}

		// Shows the app's version name; if the lookup fails, the label is left unchanged.
		try 
		{
			PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = i.versionName;
			txt_version.setText(version);
		}
		catch (Exception e)
		{

		}
	}

	  public static Handler getHandler()
	  {
		    return mHandler;
	  }
	  
	  @Override
		public void onRelayEvent(int event, int arg1, int arg2) {
		}
	public void checkP2P(String s)
	{
		boolean checkP2P = false;
		// P2P UID: no dots and 20 or 22 characters long
		if (!s.contains(".") && (s.length() == 20
				|| s.length() == 22)) {
			checkP2P = true;
		}
		
		if(checkP2P)
		{
			FNRelayServer.InitP2PAgent(4);
			
			if (mRelay == null) 
				mRelay = new FNRelayServer();
			
			mRelay.setRelayCallback(this);
			
			// NetCore then connects to the local relay. startService2 (direct) or startService
			// (relay) returns the local port, which replaces sitePort.
			connInfo.siteIP ="127.0.0.1";
			
			if(connInfo.p2pType == 1)		//device가 다이렉트 일때..
			{
				connInfo.sitePort = mRelay.startService2(mRelay.mId, s, 10000, false, 0);
				P2PUID = s;
				
				if(!bTrytoP2P)
					bTrytoP2P = true;
				else
					bTrytoP2P = false;
			}
			else if(connInfo.p2pType == 2)			//디바이스가  릴레이일때..
			{
				connInfo.sitePort = mRelay.startService(mRelay.mId, s,10000);
				P2PUID = s;
				
				if(!bTrytoP2P)
					bTrytoP2P = true;
				else
					bTrytoP2P = false;
			}
			
			connecttype = 1;
		
		}
		else
		{
			// Clearing p2pType makes onSetAttachDetach identify the device by "ip:port|pushId"
			// rather than by the UID.
			connInfo.p2pType = 0;
			connecttype = 0;
			
		}
			
	}	

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads USE_AUTO_SLEEP from the default preferences, not from "pref". True lets the screen
	 * sleep; false keeps it on.
	 */
	public void setAutoSleep() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean prefValue = prefs.getBoolean("USE_AUTO_SLEEP", false);
		if (prefValue) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	void pushPopup(String message,Boolean _isConfirm) {

		try {

			// alertDialog is a single-dialog guard shared with executeReminder; while one dialog
			// is open, any new request is dropped.
			if (alertDialog != null)
				return;
			
			alertDialogBuilder = new AlertDialog.Builder(this,R.style.MyAlertDlgStyle);

			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancel and confirm both clear the guard, so the next popup can appear.
					alertDialog = null;
				}
			});

			alertDialogBuilder.setMessage(message);

			alertDialogBuilder.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						alertDialog.dismiss();
						alertDialog = null;
					}
				});
			
			
			alertDialog = alertDialogBuilder.show();
			
		} catch (Exception ex) {

		}

	}

	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 carries a scan result. The UID is the text after "uid=", cut at the first
		// "&" or "/". For example, "...uid=ABCD1234&x=1" gives "ABCD1234".
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				String _uid = contents.substring(contents.indexOf("uid=") + 4, contents.length());
				String _text = "";

				if (_uid.contains("&")) {
					_text = _uid.substring(0, _uid.indexOf("&"));
					etIP.setText(_text);
				} else if (_uid.contains("/")) {
					_text = _uid.substring(0, _uid.indexOf("/"));
					etIP.setText(_text);
				} else if (contents.contains("http://www.ezp2p.com")) {
					_text = contents.substring(contents.indexOf("uid=") + 4, contents.length());
					etIP.setText(_text);
				} else
					Toast.makeText(getApplicationContext(), getString(R.string.msg_addsite_cant_found_qrcode), Toast.LENGTH_LONG).show();
				
				
			} else if (resultCode == RESULT_CANCELED) {
				Log.e("www", "resultCode == RESULT_ERROR");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClick(View v)throws Exception
	{
		int id = v.getId();
		//입력완료 버튼
		if (id == R.id.save)
		{
			
				String _comment = comment_edit.getText().toString();
				String _webport = webPort_edit.getText().toString();
				String _videoport = videoPort_edit.getText().toString();
				// Fields are checked in order: address, web port, video port. The first empty one
				// shows a toast and nothing is saved.
				if(_comment.equals(""))
				{
					Toast.makeText(this, "주소를 입력해주세요", Toast.LENGTH_SHORT).show();
				}
				else if(_webport.equals(""))
				{
					Toast.makeText(this, "웹포트를 입력해주세요", Toast.LENGTH_SHORT).show();
				}
				else if(_videoport.equals(""))
				{
					Toast.makeText(this, "포트를 입력해주세요", Toast.LENGTH_SHORT).show();
				}	
				
				else
				{
					String str,str1;
					if(save_domain.contains(".parking-dns.example:"))
					{
						str = save_domain.substring(0,save_domain.indexOf(".parking-dns.example:"));
						str1 = str+".parking-dns.example:"+_webport;
					
						save_domain = str1;
					
						editor.putString("domain", save_domain);
					}
					
					else
					{
						// Here only the stored preference gets ":<webPort>"; the save_domain field
						// itself keeps no port.
						str1 =save_domain+":"+_webport;
						editor.putString("domain", str1);
					}
					
					editor.putString("comment", _comment);
					// Integer.parseInt throws on text that is not a number, and onClick passes the
					// exception to its caller.
					editor.putInt("webPort", Integer.parseInt(_webport));
					editor.putInt("videoPort", Integer.parseInt(_videoport));
					editor.apply();
					
					
					// Both branches reopen Act_blank_Viewer. When a value changed, a running
					// viewer whose viewerStop flag is set is finished first.
					if (prev_save_domain.equals(save_domain) && prev_webPort == Integer.parseInt(_webport)&& prev_videoPort == Integer.parseInt(_videoport))
					{
						startActivity(new Intent(getApplicationContext(), Act_blank_Viewer.class));
						finish();
					}
					else
					{
						if(Act_blank_Viewer.act_blank_viewer != null && Act_blank_Viewer.act_blank_viewer.viewerStop)
							Act_blank_Viewer.act_blank_viewer.finish();
						
						startActivity(new Intent(getApplicationContext(), Act_blank_Viewer.class));
						finish();
					}
					
					
				}
				
		}
		else if (id == R.id.btn_search)
		{
				
				
				if(!getConnectivityStatus(context))
				{
					showToastMsg("네트워크 연결을 확인해주세요.");
				}
				else if(comment_edit.getText().toString().equals(""))
				{
					showToastMsg("검색창에 입력을 해주세요.");
				}
				else
				{
					// A failed request yields an empty string, which fails to parse, so the doc ==
					// null branch shows the retry toast.
					String s = ddns();
					if(s == null)
					{
						showToastMsg("정보를 가져오지 못했습니다. 다시 시도해 주세요.");
					}
					else
					{
						doc = convertStringToXMLDocument(s);
						
						if(doc == null)
						{
							showToastMsg("정보를 가져오지 못했습니다. 다시 시도해 주세요.");
						}
						else
						{
							NodeList nodeList = doc.getElementsByTagName("dns");
							if(nodeList.getLength() == 0)
							{
								showToastMsg("등록된 정보가 없습니다.");
							}
							else
							{
								final List<rt_DDNS_Item> items = new ArrayList<rt_DDNS_Item>();
								final List<String> mDataArray = new ArrayList<String>();
								
								// Each <dns> element must have <domain> and <comment> children, or
								// item(0) is null and the call on it throws.
								for(int i=0; i < nodeList.getLength(); i++)
								{
									rt_DDNS_Item item = new rt_DDNS_Item();
									
									Element el = (Element)nodeList.item(i);
									
									//도메인
									String domain = el.getElementsByTagName("domain").item(0).getTextContent();
									
									//별명
									String comment = el.getElementsByTagName("comment").item(0).getTextContent();
									
									
									item.domain = domain;
									item.comment= comment;
									items.add(item);
									// Index i matches in both lists, so the dialog's position
									// "which" leads back to the right item.
									mDataArray.add(items.get(i).comment);	
								}
								
								

								
								String []titles = mDataArray.toArray(new String[mDataArray.size()]);
								
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setItems(titles, new DialogInterface.OnClickListener()
										{
		
											@Override
											public void onClick(DialogInterface dialog, int which) {

												String _comment = items.get(which).comment;
												String _domain = items.get(which).domain;
												save_domain = "http://"+_domain+".parking-dns.example";
												comment_edit.setText(_comment);
											}
								});
								// 알림창 띄우기
								builder.show();
							}
						}
					}
					
				}
				
				
		}
		else if (id == R.id.header_prev)
		{
				 finish();	
		}
	}

	/**
	 * Runs the GET on a worker thread, but join blocks the caller until it ends, which can take up
	 * to 20 s to connect plus 20 s per read. Lines are joined without newlines. A non-200 status
	 * or any exception returns "".
	 */
	public String ddns()
	{
		// Written by the worker thread; join makes its contents visible to the caller before
		// toString.
		final StringBuffer output = new StringBuffer(); 	//조회된 정보들			
		
		Thread thread = new Thread(new Runnable() 
		{
	            @Override
	            public void run() 
	            {
	                try 
	                {
	                	// The search text is URL-encoded as UTF-8 before it goes into the query.
	                	String url = String.format("http://www.parking-dns.example/dynlink/get_domain_list.aspx?comment=%s", URLEncoder.encode(comment_edit.getText().toString(), "UTF-8"));
	                    
	                	URL Url = new URL(url);
	                    HttpURLConnection conn = (HttpURLConnection) Url.openConnection(); 
	                    if (conn != null)
	                    {
	                        conn.setConnectTimeout(20000);
	                        conn.setReadTimeout(20000);
	                        conn.setUseCaches(false);
	                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
	                        {

	                            InputStreamReader inputstreamreader = new InputStreamReader(conn.getInputStream()); 
	                            BufferedReader bufferedreader = new BufferedReader(inputstreamreader); 
	                            String oneline = null;
	                            
	                            while ((oneline = bufferedreader.readLine()) != null) 
	                            { 
	                                output.append(oneline);
	                            }
	                            bufferedreader.close();
	                            conn.disconnect();
	                        }
	                    }
	                } 
	                catch (Exception ex) 
	                {
	                    
	                }
	            }
	        });
	
	        thread.start();
	        try 
	        {
	            thread.join();
	        } catch (Exception ex) 
	        {
	        	ex.printStackTrace();
	        }
	        
	        thread.interrupt(); 
	        
	        return output.toString();  
	}
	
	// String형태의 XML Document를 Document형태로 바꿔주는 메소드
	private static Document convertStringToXMLDocument(String xmlString) 
	{
		//Parser that produces DOM object trees from XML content
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Where the parser supports this feature, input with a DOCTYPE declaration fails to
			// parse, so the method returns null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e)
		{
			// not every platform parser supports this feature
		}
		try 
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Any parse failure is printed and yields null, which the caller treats as a failed
			// lookup.
			return builder.parse(new InputSource(new StringReader(xmlString)));
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only when the active network is Wi-Fi or mobile; other network types and no network
	 * return false.
	 */
	public static boolean getConnectivityStatus(Context context) 
	{
        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork)
        {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
 
            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        } 
        
        return false;
    }
	
	
	public void onClickSetPush(View v)
	{
		// The tap has already flipped the switch, so each refusal sets it back to off. The request
		// is sent only when connection info, a live login and a user id are all present.
		if(connInfo == null)
		{
			showToastMsg("접속정보를 입력해주세요");
			btpush.setChecked(false);
		}
		else if(!networkStatus)
		{
			showToastMsg("서버와 연결이 되지 않습니다.\n잠시만 기다려주세요.");
			btpush.setChecked(false);
		}
		else if(pushId.equals(""))
		{
			showToastMsg("userID가 없습니다. \n로그인을 하지 않았다면 로그인 후 사용이 가능합니다.");
			btpush.setChecked(false);
		}
		else
		{
			onSetAttachDetach(btpush);
			return;
		}	
	}
	
	
	@Override
	protected void onDestroy() {

		// Stops the keep-alive timer and closes the source so that neither outlives the activity.
		isSetting = false;
		timerCheck.cancel();
		if (paketSource != null)
			paketSource.disconnect();

		super.onDestroy();
	}
	
	protected void showToastMsg(String msg)
	{
		int toastlayout = R.layout.toast_style;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View toastLayout = inflater.inflate(toastlayout, null);

		// The custom layout's second message line is hidden, and the toast is centered 50 px
		// lower.
		toastLayout.findViewById(R.id.msg2).setVisibility(View.GONE);
		TextView tv = (TextView) toastLayout.findViewById(R.id.msg);
		final Toast toast = new Toast(getApplicationContext());
		tv.setText(msg);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastLayout);
		toast.show();
		Handler handler = new Handler();
		// The toast is cancelled after 1000 ms, so it shows for about a second even though it is
		// set to LENGTH_LONG.
		handler.postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, 1000);
	}
	
	
	
	private boolean getConnectInfo() {
		String domain = pref.getString("domain", "");
		int videoPort = pref.getInt("videoPort", 9010);
		int webPort = pref.getInt("webPort", 9080);
		String tempIP;
		
		
		if(domain.contains("http://"))
		{
			tempIP = domain.substring(domain.indexOf("http://")+7);
			
			if(tempIP.contains(".parking-dns.example:"))
			{
				int i = tempIP.indexOf(".parking-dns.example:")+".parking-dns.example".length();
				tempIP = tempIP.substring(0,i);	
			}
			
		}
		else
		{
			tempIP = domain.split(":")[0];
		}
		
		if( connInfo == null )
		{
			connInfo = new lib_DeviceInfo();
		}
		
		connInfo.siteIP = tempIP;
		connInfo.sitePort = videoPort;
		connInfo.webPort = webPort;
		connInfo.userID ="admin";
		connInfo.userPW = "<PUSH_ONLY_PASSWORD>";

		return true;
	}
	
	public void executeReminder(String message,final Boolean _needFinish)
	{

		try {

			if (alertDialog != null)
				return;
			
			alertDialogBuilder = new AlertDialog.Builder(this,R.style.MyAlertDlgStyle);

			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					alertDialog = null;
				}
			});

			alertDialog = alertDialogBuilder
				.setMessage(message)
				.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						alertDialog.dismiss();
						alertDialog = null;

						// With _needFinish set, OK returns Act_Fin with value Act_User_Fin and
						// closes the activity; cancelling only clears the guard.
						if( !_needFinish )
							return;
						
						Intent intent = new Intent();
						intent.putExtra("value", lib_Result_Code.Act_User_Fin);
						setResult(lib_Result_Code.Act_Fin, intent);
						finish();
					}
				}).show();

		} catch (Exception ex) {

		}

	}
	
	
	/**
	 * Runs OnCheckAlive at once and then every 5000 ms on the timer's thread. Exceptions are
	 * swallowed so the schedule keeps running. Each login schedules another task.
	 */
	private void TimerCheck_Method() 
	{
		if (timerCheck == null) {
			timerCheck = new Timer();
		}
		
		mTTaskCheck = new TimerTask() 
		{
			public void run() 
			{
				try {
					OnCheckAlive();
				} catch (Exception ex) {
				}
			}
		};

		timerCheck.schedule(mTTaskCheck, 0, 5 * 1000);
	}
	
	private void OnCheckAlive()
	{
		
		if (paketSource == null)
			return;
		// A keep-alive is sent only while the source reports itself alive; replies arrive in
		// recvCheckAlive.
		if (paketSource.IsAlive()) {
				paketSource.requestCheckAlive();
		}
	}
	
	/**
	 * Receives NetCore events. Only connect, login, registration, attach, detach and keep-alive
	 * replies are handled here; changes to views are posted through mHandler.
	 */
	public class SourceCallback implements PacketSource_Listener {

		@Override
		public void recvConnect(boolean isSuccess) {

			

			if (isSuccess) {
				// A successful connect is followed immediately by requestBypass.
				paketSource.requestBypass();
			} else {

			}
		}

		@Override
		public boolean recvLogin(lib_DeviceInfo sRet) {

			// Replaces connInfo with the device info the login returned, so later reads of
			// p2pType, siteIP and sitePort use it.
			connInfo = sRet;
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (paketSource != null )
					{
						// networkStatus is set only if the source still exists when the posted
						// task runs. The registration check that follows is answered in
						// recvRespDeviceRegCheck.
						networkStatus = true;
					}
					isSetting = true;
					
					paketSource.CheckReg_MyPhone(app.getDeviceID());
					
					TimerCheck_Method();
					 
				}
			});

			return true;
		}

		@Override
		public void recvDeviceInfo(final lib_DeviceInfo sRet) {

		}

		@Override
		public void recvRespOpenCH(int chCode, final boolean bRet) {

		}

		@Override
		public void recvRespCloseCH(final int nCH) {

		}

		@Override
		public void recvRespPlayFast(int nRet) {

		}

		@Override
		public void recvRespPlayNormal(final int nRet) {

		}

		@Override
		public void recvRespPlayNormal_Ex(final int nRet, final int ts_time) {

			
		}

		@Override
		public void recvIntelliInfo(final byte[] data, final int len,
				final int state) {

		}

		@Override
		public void recvTalkback_OnOff(boolean isOn, int nCH) {

		}

		@Override
		public void recvLogImage(int nCH, int nSequence, final byte[] data) {
			
		}

		@Override
		public void recvAPacket(final AudioPacket aPacket) {

		}

		@Override
		public void recvMetaPacket(MetaPacket metaPacket) {
			

		}

		@Override
		public void recvPOSPacket(POSPacket posPacket) {
			
		}

		@Override
		public void recvThermalPacket(ThermalPacket thermalPacket) {
			
		}

		@Override
		public void recvError(final mFocusError errnum) {

		}

		@Override
		public void recvCHError(final mFocusError errnum, int channel) {

		}

		@Override
		public void recvVPacket(final VideoPacket vpacket) 
		{

		}

		@Override
		public void recvLastRecDateTime(int date, final int time) {
			
		}

		@Override
		public void recvRespDeviceAttach(final boolean isAttached) 
		{
			mHandler.post(new Runnable()
			{

				@Override
				public void run() {
					String msg;
					// Success marks push on; failure marks it off, and the switch and toast
					// follow.
					if (isAttached) 
					{
	
						curPushStatus = 1;
						msg ="알람 켜기";
	
					} 
					else
					{
						curPushStatus = 0;
						msg ="알람 켜기 실패";
					}
					btpush.setChecked(curPushStatus > 0 ? true : false);
					showToastMsg(msg);
				}
			});

		}

		@Override
		public void recvRemoteSet(lib_remote_set ret)
		{
		}

		@Override
		public void recvRecDate(boolean[] presence_flag)
		{
			
		}

		@Override
		public void recvEndofDate(int endofdate)
		{
			
			
		}

		@Override
		public void recvRecTime(int time_total, int time_data)
		{
			
				
		}

		@Override
		public void recvRespRelaySet(boolean isOk)
		{
			
			
		}

		@Override
		public void recvRespRelayInfo(byte type, byte[] data)
		{
			
			
			
		}

		@Override
		public void recvRespDeviceRegCheck(final boolean isAttached, final String userInfo) {
			

			// Set before posting, so the posted task reads the new value when it sets the switch.
			curPushStatus = isAttached ? 1 : 0;
			
			mHandler.post(new Runnable()
			{

				@Override
				public void run() {
					btpush.setChecked(curPushStatus > 0 ? true : false);
				}
			});
				

		}

		@Override
		public void recvtoken(final String token,final int len)
		{
			
		}

		@Override
		public void recvCheckAlive() {
			
			m_nCheckAliveStatus = 2;
			
		}

		@Override
		public void recvRespDeviceDetachAll(boolean isDetached) {
			

		}

		@Override
		public void recvRespDeviceDetach(final boolean isDetached) {
			
			mHandler.post(new Runnable()
			{
				  @Override
				  public void run() 
				  {
					  String msg;
					  // A failed detach keeps the status at 1, so the switch goes back on.
					  if (isDetached)
					  {
						  curPushStatus = 0;
						  msg ="알람 끄기";
					  } 
					  else
					  {
						  curPushStatus = 1;
						  msg ="알람 끄기 실패";
					  }
					  
					  btpush.setChecked(curPushStatus > 0 ? true : false);
					  showToastMsg(msg);
				  }
					
			});

		}

		@Override
		public void recvRespRandomSearch(int ts) {
			
		}

		@Override
		public void recvVODTransCtrl(int nRet) {
			
		}

		@Override
		public void recvRespVODTransCtrl_Ex(final int set_Port, final int set_UseFast) {
			
		}

		@Override
		public void recvPortableChMsk(int channels, final int[] port, int audio_channel, final String ch_name) 
		{

		}

		@Override
		public void recvPortableRecSetup(final byte rec_period, final byte alarm_rec_period) 
		{

		}

		@Override
		public void recvEventLog(final byte[] sec_list, final int sec_s) 
		{

	
		}

		@Override
		public void recvEventLog_Ex(final ArrayList<lib_EventItem_Ex> event_list, final long event_offset) 
		{

	
		}

	}
	
	public void onSetAttachDetach(final Switch switchView)
	{
		if (paketSource != null)
		{	
				
			boolean bOn = switchView.isChecked();

			String userInfo = "";
			
			if(connInfo.p2pType == 1 || connInfo.p2pType == 2)			//다이렉트 이거나 릴레이
				userInfo = P2PUID;
			else
				userInfo = connInfo.siteIP +":"+ connInfo.sitePort +"|"+pushId;

			if (bOn == true) 
			{
				paketSource.Attach_MyPhone(userInfo, app.getDeviceID());
			}
			else
			{
				paketSource.Detach_MyPhone(app.getDeviceID());
			}
				
		}
		
		// The switch is disabled for btnDelayTime even when no source exists. It is re-enabled
		// through runOnUiThread, because the TimerTask runs on the timer's own thread.
		switchView.setEnabled(false);
		
		Timer timer = new Timer();
		
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
	
						switchView.setEnabled(true);
					}
				});
			}
		};
		
		timer.schedule(timerTask, btnDelayTime);
		
	}

	
}
