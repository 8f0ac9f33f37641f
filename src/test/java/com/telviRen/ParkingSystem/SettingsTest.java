/*
 * Robolectric tests that drive Act_Setting by typing into its EditText fields and clicking its
 * save or search button, then check the stored preferences through pref(), the toast through
 * lastToast(), the list dialog through ShadowAlertDialog and the next activity started. The search
 * tests need an HTTP server on loopback port 80. That is either WebStandIn or a slow HttpServer
 * built in the test, and each is stopped afterwards so a later test can bind the same port.
 */
package com.telviRen.ParkingSystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.R;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.WebStandIn;

/** The settings screen searches the DDNS server, saves address, ports and domain, then opens the viewer. */
public class SettingsTest extends AppTestBase {
  /**
   * Set only by tests that need the DDNS answers. stopWeb stops it after every test, so port 80 is
   * free for the next server.
   */
  private WebStandIn web;

  @After public void stopWeb() {
    if (web != null) web.stop();
  }

  private Act_Setting open() {
    return Robolectric.buildActivity(Act_Setting.class).setup().get();
  }

  private static void type(Act_Setting a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  @Test public void saveStoresPrefsAndOpensViewer() {
    // The saved domain carries port 9080, and the screen shows that port in the webport field, as
    // the next assert checks.
    pref().edit().putString("domain", "http://lot-a.parking-dns.example:9080").commit();
    Act_Setting a = open();
    assertEquals("9080", ((EditText) a.findViewById(R.id.webport)).getText().toString());
    assertEquals("1.1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
    type(a, R.id.edit_url, "Central Parking A");
    // Typing 8080 here replaces only the port of the saved domain. The host lot-a stays, so the
    // domain becomes ...example:8080, while webPort and videoPort are stored as separate ints.
    type(a, R.id.webport, "8080");
    type(a, R.id.videoport, "9011");
    a.findViewById(R.id.save).performClick();
    idleFor(100);
    assertEquals("http://lot-a.parking-dns.example:8080", pref().getString("domain", ""));
    assertEquals("Central Parking A", pref().getString("comment", ""));
    assertEquals(8080, pref().getInt("webPort", 0));
    assertEquals(9011, pref().getInt("videoPort", 0));
    // A successful save starts Act_blank_Viewer and finishes the settings screen.
    assertEquals(Act_blank_Viewer.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    assertTrue(a.isFinishing());
  }

  /**
   * Returns the latest toast. A search that finds rows shows a list dialog instead, which callers
   * read from ShadowAlertDialog.
   */
  private String search(Act_Setting a, String nickname) {
    type(a, R.id.edit_url, nickname);
    a.findViewById(R.id.btn_search).performClick();
    return lastToast();
  }

  @Test public void searchPickSaveThenSaveAgainKeepsOnePort() throws Exception {
    web = new WebStandIn(80);
    Act_Setting a = open();
    search(a, "Central Parking");
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    assertArrayEquals(new CharSequence[] {"Central Parking A", "Central Parking B"}, shadowOf(list).getItems());
    // Picking the second item fills edit_url with its comment, and save stores that row's domain
    // with port 9080, although no port was typed.
    shadowOf(list).clickOnItem(1);
    assertEquals("Central Parking B", ((EditText) a.findViewById(R.id.edit_url)).getText().toString());
    a.findViewById(R.id.save).performClick();
    assertEquals("http://lot-b.parking-dns.example:9080", pref().getString("domain", ""));

    // The second screen starts from the saved domain. Saving a new web port must swap the port,
    // giving one ":8080" rather than ":9080:8080".
    Act_Setting again = open();
    type(again, R.id.webport, "8080");
    again.findViewById(R.id.save).performClick();
    assertEquals("http://lot-b.parking-dns.example:8080", pref().getString("domain", ""));
  }

  @Test public void searchWaitsForASlowDdnsAnswer() throws Exception {
    HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 10);
    slow.createContext("/dynlink/get_domain_list.aspx", ex -> {
      byte[] xml = "<list><dns><domain>lot-c</domain><comment>Riverside Lot</comment></dns></list>".getBytes(StandardCharsets.UTF_8);
      try { Thread.sleep(1500); } catch (InterruptedException e) { }
      ex.sendResponseHeaders(200, xml.length);
      ex.getResponseBody().write(xml);
      ex.close();
    });
    slow.start();
    try {
      search(open(), "Riverside");
      assertArrayEquals(new CharSequence[] {"Riverside Lot"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    } finally {
      // Stopped in finally so a failed assert still frees port 80.
      slow.stop(0);
    }
  }

  @Test public void searchGuardsGiveTheirToasts() throws Exception {
    Act_Setting a = open();
    // No server is on port 80 yet, so the fetch fails and the retry toast is shown.
    assertEquals("정보를 가져오지 못했습니다. 다시 시도해 주세요.", search(a, "Central Parking"));
    web = new WebStandIn(80);
    // An empty nickname gives the toast asking for input.
    assertEquals("검색창에 입력을 해주세요.", search(a, ""));
    // "Nowhere" matches no row, so an empty list gives the no-information toast.
    assertEquals("등록된 정보가 없습니다.", search(a, "Nowhere"));
    // With no active network, search gives the connection toast even though the server is up.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertEquals("네트워크 연결을 확인해주세요.", search(a, "Central Parking"));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test public void emptyFieldsGiveTheirToastAndSaveNothing() {
    Act_Setting a = open();
    // Each row holds address, web port, video port and the expected toast, with exactly one field
    // left empty. All three fields are retyped on each pass, so no case inherits the last one's
    // text.
    String[][] cases = {{"", "9080", "9010", "주소를 입력해주세요"}, {"lot", "", "9010", "웹포트를 입력해주세요"}, {"lot", "9080", "", "포트를 입력해주세요"}};
    for (String[] c : cases) {
      type(a, R.id.edit_url, c[0]);
      type(a, R.id.webport, c[1]);
      type(a, R.id.videoport, c[2]);
      a.findViewById(R.id.save).performClick();
      assertEquals(c[3], lastToast());
    }
    // None of the three clicks stored a domain or started an activity.
    assertFalse(pref().contains("domain"));
    assertNull(shadowOf(a).getNextStartedActivity());
  }
}
