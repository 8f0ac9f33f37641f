/*
 * Shows the site saved under "domain" in the "pref" preferences inside a WebView, either its start
 * page (viewType 0) or its "/pay/inoutList" page (viewType 1). onCreate sets up the layout, a
 * handler for push alarm messages and pull-to-refresh, then calls initWebView. initWebView adds
 * two JavaScript bridges, keeps navigation on the saved host and starts a five-second load
 * watchdog. On the list page, the saved plate and date are passed to the page's getInoutCarInfo
 * function after each load. A load error opens a blocking dialog that leads to Act_Setting, and a
 * pending push on return from the background relaunches this screen in list mode.
 */
package kr.co.telviren.lib.Act_View;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fnsys.mprms.lib.FNRelayServer;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.ParentActivity;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.source.PacketSource;

public class Act_blank_Viewer extends ParentActivity {

    public static FNRelayServer mRelay;

    protected AppMain app;
    private int curPos = -1;
    private PacketSource source = null;
    private String errmsg = "";
    private int connecttype = 0;
    private boolean bTrytoP2P = false;
    private String P2PUID = "";
    private long mSDateTime = 0;
    private boolean bLoginOK = false;
    private TimerTask mTimerNetTask;
    private Timer timerNet = new Timer();
    Button group;
    LinearLayout btn_Group;
    boolean bClicked = false;
    private AlertDialog alertDialog = null;
    private AlertDialog.Builder alertDialogBuilder = null;
    String DATE_FORMAT = "yyyy-MM-dd  HH:mm:ss";
    private String view_access_token = "";
    private int access_time = -1;
    private int m_nCheckAliveStatus = 0;
    public static final String DEBUG_TAG = "[A_Park_Dsc]";
    public static final String WEBVIEWTAG = "Android";
    private lib_DeviceInfo connInfo;

    public static final int MSG_HTTP_OK = 10000;
    public static final int MSG_HTTP_FAIL = 20000;

    WebView mWebView;
    public static Act_blank_Viewer act_blank_viewer;
    public int viewType = 0;
    private int nType = 0;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private String plate = "";
    ProgressBar pBar;
    private int preview = 0;

    String domain = "";
    String date = "";

    public static Handler uiHandler;

    private SwipeRefreshLayout refreshLayout = null;

    public boolean viewerStop = false;
    private boolean pageLoaded = false;
    private final Handler handler1 = new Handler();

    long waitTime = 0;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actx_webview);
        // Each onCreate overwrites this static reference, so it always points at the most recently
        // created instance.
        act_blank_viewer = this;
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.contentSwipeLayout);
        mWebView = (WebView) findViewById(R.id.webview);

        pref = getSharedPreferences("pref", MODE_PRIVATE);
        editor = pref.edit();

        domain = pref.getString("domain", "");

        viewType = getIntent().getIntExtra("viewType", 0);

        pBar = (ProgressBar) findViewById(R.id.pBar);
        // Replaced on each onCreate. For MSG_PUSH_ALARM the message object must be a String. Only
        // the text before the first "|" is shown, followed by a fixed notice line; for example
        // "AB12|x" shows "AB12".
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AppMain.MSG_PUSH_ALARM) {
                    String str_s = (String) msg.obj;
                    String msg_s = str_s.split("\\|")[0];
                    pushPopup(msg_s + "\n차량이 출입 하였습니다" , true);

                }
            }
        };
        // Pull-down reloads the current page; onPageFinished clears the refreshing spinner again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();

            }
        });
        // Stays visible until the first onPageFinished hides it.
        pBar.setVisibility(View.VISIBLE);
        initWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "addJavascriptInterface"})
    public void initWebView() {
        // Local handler shared by the watchdog below and onPageStarted, so a load that starts can
        // cancel the pending check.
        final Handler handler = new Handler();
        mWebView.setWebChromeClient(new HelloWebChromeViewClient());

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setTextZoom(100);
        // "Android" exposes AndroidBridge.getId to page scripts. "download" is the name the
        // injected blob script calls back on.
        mWebView.addJavascriptInterface(new AndroidBridge(), WEBVIEWTAG);
        mWebView.addJavascriptInterface(new JavaScriptInterface(this), "download");
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The download is not fetched natively. A script built by JavaScriptInterface is
                // run in the page, which reads a blob URL there and hands the data back over the
                // "download" bridge; other URLs only log to the console.
                mWebView.loadUrl(JavaScriptInterface.getBase64StringFromBlobUrl(url));
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(DEBUG_TAG, "NxAWebView.onPageStart ");
                // Setting the flag and clearing the handler both stop the five-second watchdog
                // from reporting a bad address.
                pageLoaded = true;
                handler.removeCallbacksAndMessages(null);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                mWebView.setVisibility(View.VISIBLE);
                // Runs after every finished load in list mode, including reloads. Splitting on
                // whitespace keeps only the part before the first space. An empty saved date still
                // yields one empty element, so index 0 exists.
                if (viewType == 1) {
                    plate = pref.getString("Plate", plate);
                    date = pref.getString("Date", date);

                    String[] tempDate = date.split("\\s");

                    // jsString turns both values into single-quoted JavaScript literals whatever
                    // characters they contain.
                    String script = "javascript:" + "getInoutCarInfo(" + jsString(plate) + "," + jsString(tempDate[0]) + ")" + ";";
                    mWebView.loadUrl(script);
                }
                // Writes cookies to persistent storage so the page session is kept across
                // restarts.
                CookieManager.getInstance().flush();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the saved site's pages load here, where the page bridge is; other sites open in the browser.
                String host = Uri.parse(url).getHost();
                // The hosts are compared ignoring case. A URL with no host, such as a mailto:
                // link, also goes to an external activity.
                if (host == null || !host.equalsIgnoreCase(Uri.parse(domain).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // executeReminder ignores the call while any dialog from this screen is open, so
                // repeated errors show one dialog.
                executeReminder("잘못된 웹 주소입니다. 다시 확인해주세요", true);
            }

        });
        if (viewType == 0) {
            try {
                mWebView.loadUrl(domain);
                // Reset after starting the load so that only an onPageStarted for this load clears
                // it.
                pageLoaded = false;
                // Treat the address as invalid if no page has started loading within 5 seconds
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!pageLoaded) {
                            mWebView.stopLoading();
                            executeReminder("잘못된 웹 주소입니다. 다시 확인해주세요", true);
                        }
                    }
                }, 5000);
            } catch (Exception e) {
            }
        } else if (viewType == 1) {
            NotificationManager notifiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification this app has posted before the list page opens.
            notifiManager.cancelAll();
            mWebView.loadUrl(domain+ "/pay/inoutList");
        }

    }

    /**
     * Page scripts call getId on a WebView background thread, so the work is posted to handler1 on
     * the main thread. Only a type containing "getId" acts. An empty id opens Act_Setting with
     * showUI false and finishes this screen. Any other id opens it with showUI true and leaves
     * this screen on the back stack. The id is passed through AES.encByKey with AES.key before it
     * is sent.
     */
    public class AndroidBridge {
        @JavascriptInterface
        public void getId(String type, String id) {
            handler1.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("소스..>> ", type);
                    if (type.indexOf("getId") > -1) {
                        try {
                            viewerStop = true;
                            String encryptId = AES.encByKey(AES.key, id);
                            Intent MainIntent = new Intent(getApplicationContext(), Act_Setting.class);
                            if (id.equals("")) {
                                MainIntent.putExtra("id", encryptId);
                                MainIntent.putExtra("showUI", false);
                                startActivity(MainIntent);
                                finish();
                            } else {
                                MainIntent.putExtra("id", encryptId);
                                MainIntent.putExtra("showUI", true);
                                startActivity(MainIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Keeps the default behaviour; the progress callback is deliberately empty.
     */
    private class HelloWebChromeViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }


    }

    @Override
    public void onBackPressed() {
        // On the start page or "/visitors/m_home", two presses within 1500 ms close the screen and
        // a single press shows a toast. getUrl must equal the lowercased domain plus the path
        // exactly. On other pages the press steps back through WebView history, if there is any.
        if ((domain.toLowerCase() + "/").equals(mWebView.getUrl()) || (domain.toLowerCase() + "/visitors/m_home").equals(mWebView.getUrl())) {
            if (System.currentTimeMillis() - waitTime >= 1500) {
                waitTime = System.currentTimeMillis();
                Toast.makeText(this, "뒤로가기 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
        // Checked independently of the branch above. On the list page, the first press sets
        // waitTime and shows the toast. A second press within 1500 ms finishes the screen.
        if (viewType == 1 && (domain.toLowerCase() + "/pay/inoutList").equals(mWebView.getUrl())) {
            if (System.currentTimeMillis() - waitTime >= 1500) {
                waitTime = System.currentTimeMillis();
                Toast.makeText(this, "뒤로가기 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
    }

    public void executeReminder(String msg, Boolean isCloseVideo) {
        try {

            // alertDialog is shared with pushPopup, so an open push popup also blocks this
            // reminder, and the reverse.
            if (alertDialog != null)
                return;

            alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDlgStyle);

            // Not cancelable, so only OK closes it. OK then always moves to Act_Setting and
            // finishes this screen.
            alertDialogBuilder.setCancelable(false);
            alertDialog = alertDialogBuilder
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            alertDialog = null;

                            Intent MainIntent = new Intent(getApplicationContext(), Act_Setting.class);
                            startActivity(MainIntent);
                            finish();
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    void pushPopup(String msg, Boolean isCloseVideo) {
        try {

            if (alertDialog != null)
                return;
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDlgStyle);

            alertDialogBuilder.setCancelable(true);
            // Clearing the field on cancel lets later popups appear after a back-press or outside
            // tap.
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    alertDialog = null;
                }
            });
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            alertDialog = null;
                            // Only on the list page. It reloads, then after 300 ms reruns
                            // getInoutCarInfo with the saved plate and date part. onPageFinished
                            // also runs the same call in list mode.
                            if ((domain.toLowerCase() + "/pay/inoutList").equals(mWebView.getUrl())){
                                plate = pref.getString("Plate", plate);
                                date = pref.getString("Date", date);

                                String[] tempDate = date.split("\\s");
                                mWebView.reload();
                                handler1.postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          String script = "javascript:" + "getInoutCarInfo(" + jsString(plate) + "," + jsString(tempDate[0]) + ")" + ";";
                                          mWebView.loadUrl(script);
                                      }
                                  }, 300);

                            }

                        }
                    });
            alertDialog = alertDialogBuilder.show();
        } catch (Exception e) {
        }
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder("'");
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }
            }
        }
        return sb.append('\'').toString();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Set in onStop and read in onResume to tell a return from the background apart from the first
     * resume.
     */
    private boolean isStop = false;

    @Override
    protected void onStop() {
        isStop = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("WakelockTimeout")
    @Override
    protected void onResume() {
        // If a push arrived while stopped, the flag is cleared first so the relaunch does not
        // loop. The same intent is restarted with viewType 1 so the list page opens.
        if (isStop && AppMain.getInstance().getPushStatus()) {
            isStop = false;
            AppMain.getInstance().setPushStatus(false);
            Intent intent = getIntent();
            finish();
            intent.putExtra("viewType", 1);
            startActivity(intent);
        }
        super.onResume();
    }
}
