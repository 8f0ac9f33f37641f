/*
 * Robolectric tests for Act_blank_Viewer, opened through openViewer() with DOMAIN as its saved
 * address, and for myWebView. They act through the WebView shadow, which records the last loaded
 * URL and the counts of reload and goBack calls. Other actions go through the activity's back
 * handling, the wrong-address dialog that follows when no page starts within 5 s, the
 * WebViewClient's link routing and the JavaScript bridge named "Android". Results are read as
 * toasts, dialogs, the next started intent and isFinishing().
 */
package com.telviRen.ParkingSystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import kr.co.telviren.lib.Act_View.AES;
import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.Act_View.myWebView;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.lib_DeviceInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The web viewer, its page bridge and the device's login page. */
public class ViewerTest extends AppTestBase {
  @Test public void loadsSavedDomainAndPullReloads() {
    Act_blank_Viewer v = openViewer();
    assertEquals(DOMAIN, shadowOf(web(v)).getLastLoadedUrl());
    SwipeRefreshLayout swipe = v.findViewById(R.id.contentSwipeLayout);
    // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and fired
    // as a pull gesture would fire it.
    ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    assertEquals(1, shadowOf(web(v)).getReloadInvocations());
    pageLoads(web(v), DOMAIN);
    // Because pageLoads reported a start for DOMAIN, the full 5000 ms passes with no wrong-address
    // dialog, and the progress bar ends hidden.
    idleFor(5000);
    assertNull("a started page keeps the viewer", ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(View.GONE, v.findViewById(R.id.pBar).getVisibility());
  }

  @Test public void noPageStartIn5sGivesWrongAddressThenSettings() {
    Act_blank_Viewer v = openViewer();
    // The timeout boundary: 4900 ms gives no dialog, and the next 100 ms, reaching 5000, shows it.
    idleFor(4900);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    idleFor(100);
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("잘못된 웹 주소입니다. 다시 확인해주세요", shadowOf(d).getMessage().toString());
    // The dialog is not cancelable with back, so the only way out is the positive button, which
    // opens Act_Setting and finishes the viewer.
    d.onBackPressed();
    assertTrue("back does not leave the user on the broken page", d.isShowing());
    click(d, AlertDialog.BUTTON_POSITIVE);
    assertEquals(Act_Setting.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
    assertTrue(v.isFinishing());
  }

  @Test public void backAtHomeWarnsThenCloses() {
    Act_blank_Viewer v = openViewer();
    // DOMAIN plus "/" counts as the home page. The first back only warns, and the second finishes
    // the activity.
    web(v).loadUrl(DOMAIN + "/");
    v.onBackPressed();
    assertEquals("뒤로가기 버튼을 한번 더 누르면 종료됩니다.", lastToast());
    assertFalse(v.isFinishing());
    v.onBackPressed();
    assertTrue(v.isFinishing());
  }

  @Test public void backWithNoPageLoadedKeepsTheViewer() {
    Act_blank_Viewer v = openViewer();
    // With no committed URL, back must neither finish the viewer nor treat the page as home.
    ReflectionHelpers.setField(shadowOf(web(v)), "originalUrl", null); // no page committed yet: getUrl() is null
    v.onBackPressed();
    assertFalse(v.isFinishing());
  }

  @Test public void linkToAnotherSiteOpensInTheBrowserNotInTheViewer() {
    Act_blank_Viewer v = openViewer();
    WebViewClient client = shadowOf(web(v)).getWebViewClient();
    // A link on the saved site returns true and is loaded in this WebView itself.
    assertTrue(client.shouldOverrideUrlLoading(web(v), DOMAIN + "/pay/list"));
    assertEquals(DOMAIN + "/pay/list", shadowOf(web(v)).getLastLoadedUrl());
    // A link to another host also returns true, but the WebView keeps its page and an ACTION_VIEW
    // intent carries the URL instead.
    assertTrue(client.shouldOverrideUrlLoading(web(v), "http://other.example/page"));
    assertEquals(DOMAIN + "/pay/list", shadowOf(web(v)).getLastLoadedUrl());
    Intent browser = shadowOf(v).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals("http://other.example/page", browser.getDataString());
  }

  @Test public void backOnOtherPageGoesBack() {
    Act_blank_Viewer v = openViewer();
    web(v).loadUrl(DOMAIN + "/pay/list");
    // Away from home, with history present, back calls goBack once and keeps the viewer open.
    shadowOf(web(v)).setCanGoBack(true);
    v.onBackPressed();
    assertEquals(1, shadowOf(web(v)).getGoBackInvocations());
    assertFalse(v.isFinishing());
  }

  @Test public void getIdWithEmptyIdOpensSettingsWithoutPushAndCloses() throws Exception {
    Act_blank_Viewer v = openViewer();
    Act_blank_Viewer.AndroidBridge bridge = (Act_blank_Viewer.AndroidBridge) shadowOf(web(v)).getJavascriptInterface("Android");
    // An empty id still reaches Act_Setting: the "id" extra is encrypted with AES.key and decrypts
    // to "", and showUI is false.
    bridge.getId("getId", "");
    idleFor(10);
    Intent settings = shadowOf(v).getNextStartedActivity();
    assertEquals(Act_Setting.class.getName(), settings.getComponent().getClassName());
    assertEquals("", AES.decByKey(AES.key, settings.getStringExtra("id")));
    assertFalse(settings.getBooleanExtra("showUI", true));
    assertTrue(v.isFinishing());

    // Opened with that intent, the settings screen hides the push section (GONE) and keeps the
    // header's back button out of sight but laid out (INVISIBLE).
    Act_Setting s = Robolectric.buildActivity(Act_Setting.class, settings).setup().get();
    assertEquals(View.GONE, s.findViewById(R.id.push_layout).getVisibility());
    assertEquals(View.INVISIBLE, s.findViewById(R.id.header_prev).getVisibility());
  }

  @Test public void myWebViewLoadsDeviceLoginPage() {
    myWebView w = new myWebView(app);
    lib_DeviceInfo device = new lib_DeviceInfo();
    device.siteIP = "127.0.0.1";
    device.webPort = 9080;
    w.loadURL(device);
    assertEquals("http://127.0.0.1:9080/cgi-bin/login_safe", shadowOf(w).getLastLoadedUrl());
  }
}
