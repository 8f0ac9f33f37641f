/*
 * Configures a WebView for a device's web interface and loads that device's login page, built from
 * its IP address and web port. initView must run first, since it enables JavaScript, DOM storage,
 * zoom and wide viewport on the given WebView and installs the clients and the "android"
 * JavaScript bridge there. loadURL stores the device info, builds the address through connect(),
 * which also writes the shared url field, and loads it into this view. The bridge's viewSource
 * posts its check to handler1 and calls FuncNetError when the page source contains "Not Found".
 */
package kr.co.telviren.lib.Act_View;

import android.content.Context;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.lib_DeviceInfo;

public class myWebView extends WebView {

	Handler mHandler;
	protected AppMain app;
	public WebView mMyWebView;
	
	private int	dvrId;

	private lib_DeviceInfo connInfo;

	private ProgressBar progress;


	{
		dvrId = -1;
		reqTask = null;
	}

	public myWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public myWebView(Context context) {
		super(context);
	}

	/**
	 * Settings, clients and the bridge go to the WebView passed in, which need not be this view;
	 * loadURL loads into this view itself.
	 */
	public void initView(Context context, WebView mWebView) {
		mMyWebView = mWebView;
		mMyWebView.getSettings().setJavaScriptEnabled(true);

		mMyWebView.setWebChromeClient(new HelloWebChromeViewClient());
		mMyWebView.setWebViewClient(new HelloWebViewClient(this));
		mMyWebView.getSettings().setDomStorageEnabled(true);  // html 5 DOM Store Data

		mMyWebView.getSettings().setBuiltInZoomControls(true);
		mMyWebView.getSettings().setSupportZoom(true);

		mMyWebView.getSettings().setUseWideViewPort(true);
		mMyWebView.getSettings().setLoadWithOverviewMode(true);
		mMyWebView.addJavascriptInterface(new AndroidBridge(), "android");
	}

	private class HelloWebViewClient extends WebViewClient {

		public myWebView webview;

		public HelloWebViewClient(myWebView webview) {
			this.webview = webview;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Steps back when there is history, then loads an empty HTML document so the failed
			// page is not shown.
			if (view.canGoBack())
				view.goBack();
			view.loadData("", "text/html", "UTF-8");
		}
		
		@Override
		public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
			super.onReceivedSslError(view, handler, error);
			// Reject pages whose certificate could not be verified.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation stays inside the same view; returning true tells WebView the load
			// is already handled.
			view.loadUrl(url);
			return true;
		}
		
	    public void onPageFinished(WebView view, String url) {
	    	Log.d("DEBUG", "NxAWebView.onPageFinished  ('" + url + "')");
	    }
	}

	private class HelloWebChromeViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}
	}

	private class AndroidBridge {
		
		@JavascriptInterface
		public void viewSource(final String source) { // must be final
			// Bridge methods are called off the thread that owns the view, so the check is posted
			// to handler1, created on the view's constructing thread.
			handler1.post(new Runnable() {
				public void run() {
					Log.d("소스..>> ", source);
					if(source.indexOf("Not Found") > -1){
						FuncNetError();
					}
					
				}
			});
		}
	}

	public void FuncNetError() {
	}


	private RequestDDNSTask reqTask = null;
	public void loadURL(lib_DeviceInfo connInfo) {
		this.connInfo = connInfo;
		url = connect();
		loadUrl(url);

	}

	protected String url = "";

	private boolean screenLock = false;


	/**
	 * Builds the address in doInBackground and loads it into the stored WebView in onPostExecute,
	 * which runs on the UI thread.
	 */
	private class RequestDDNSTask extends AsyncTask<WebView, Void, Void> {
		WebView mWebView;

		String uri;

		public RequestDDNSTask(WebView wv) {
			mWebView = wv;
		}

		@Override
		protected Void doInBackground(WebView... params) {
			uri = connect();

			return null;
		}

		protected void onPostExecute(final Void result) {
			mWebView.loadUrl(uri);
		}

		public void stop() {
			cancel(true);
		}
	}

	private String connect() {
		try {
			url = String.format("http://%s:%d/cgi-bin/login_safe",
					connInfo.siteIP, connInfo.webPort);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	private final Handler handler1 = new Handler();

}
