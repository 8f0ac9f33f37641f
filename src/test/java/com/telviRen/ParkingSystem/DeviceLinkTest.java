/*
 * Drives the app's link to a device listening on port 9010 at three levels: the Settings screen
 * opened from the web page, AppMain's record-date and intelligent-search requests, and NetCore
 * with a listener that records its calls. Each test starts a device and hands the phone a Firebase
 * token before anything connects, so registrations on the device can be checked by that token.
 * Answers arrive on network threads, so the tests poll with waitFor, the AppMain log or a blocking
 * queue of listener calls, not with asserts right after a request.
 */
package com.telviRen.ParkingSystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.R;
import kr.co.telviren.lib.codec.error.mFocusError;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.network.NetCore;
import kr.co.telviren.lib.network.NetHdr_Packet;
import kr.co.telviren.lib.network.NetRequest_EventLog_Ex;
import kr.co.telviren.lib.network.NetResponse_Bypass;
import kr.co.telviren.lib.source.PacketSource;
import kr.co.telviren.lib.source.PacketSource_Listener;
import kr.co.telviren.lib.util.NetworkUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import standin.DeviceStandIn;

/** With the page's user id, Settings connects to the device and turns this phone's push alarm on and off. */
public class DeviceLinkTest extends AppTestBase {
  /**
   * The token given to the service in startDevice; the device's registrations map is checked by
   * this key.
   */
  static final String TOKEN = "token-of-this-phone";
  /**
   * What the device stores for TOKEN once the alarm is attached: device host and port, a bar, then
   * the page's user id.
   */
  static final String REG_NAME = "lot-a.parking-dns.example:9010|user1";
  private DeviceStandIn device;

  @Before public void startDevice() throws Exception {
    // A new device for each test on port 9010, the port that every device() entry below connects
    // to.
    device = new DeviceStandIn(9010);
    // Setting the token before any screen opens lets the attach below send TOKEN to the device.
    Robolectric.setupService(GCMIntentService.class).onNewToken(TOKEN);
  }

  @After public void stopDevice() throws Exception {
    device.stop();
  }

  /** The settings screen that the page's getId("getId", id) opens. */
  private ActivityController<Act_Setting> settingsFromPage(String id) {
    // openViewer stores DOMAIN first; the page's bridge needs the viewer's WebView to exist.
    Act_blank_Viewer v = openViewer();
    ((Act_blank_Viewer.AndroidBridge) shadowOf(web(v)).getJavascriptInterface("Android")).getId("getId", id);
    // Idling the main looper lets the bridge call start Settings before the intent is read.
    idleFor(10);
    Intent next = shadowOf(v).getNextStartedActivity();
    assertTrue(next.getBooleanExtra("showUI", false));
    assertFalse("the viewer stays under Settings", v.isFinishing());
    // Settings is built from the very intent the viewer sent, so its extras reach onCreate.
    return Robolectric.buildActivity(Act_Setting.class, next).setup();
  }

  /**
   * Attaches, checks through a second Settings screen that the device reports the registration,
   * then detaches from there; each step waits on a toast because the answer comes from a network
   * thread.
   */
  @Test public void pushAlarmSwitchAttachesAndDetachesOnTheDevice() throws Exception {
    Act_Setting s = settingsFromPage("user1").get();
    Switch push = s.findViewById(R.id.togbtn_push);
    assertEquals(View.VISIBLE, s.findViewById(R.id.push_layout).getVisibility());
    // isSetting is reset to false in startApp, so waiting for true means this screen's login has
    // finished before the switch is read.
    waitFor("login", () -> Act_Setting.isSetting);
    assertFalse("not registered", push.isChecked());

    push.performClick();
    waitFor("attach", () -> "알람 켜기".equals(lastToast()));
    // Proves the attach reached the device with this phone's token, not only that the switch
    // flipped.
    assertEquals(REG_NAME, device.registrations.get(TOKEN));
    assertTrue(push.isChecked());

    Switch reopened = settingsFromPage("user1").get().findViewById(R.id.togbtn_push);
    // A new Settings screen turns its switch on only once the device reports the registration,
    // which is what this waits for.
    waitFor("registration check", reopened::isChecked);

    reopened.performClick();
    waitFor("detach", () -> "알람 끄기".equals(lastToast()));
    assertFalse(device.registrations.containsKey(TOKEN));
    assertFalse(reopened.isChecked());
  }

  /**
   * Once Settings is logged in, a push in front shows a popup rather than a notification;
   * cancelling it must let the next push show a new one.
   */
  @Test public void pushInFrontOfConnectedSettingsShowsItsPopup() throws Exception {
    settingsFromPage("user1");
    waitFor("login", () -> Act_Setting.isSetting);
    receive(101, LPR_META);
    AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("12가3456 정기권\n차량이 출입 하였습니다", shadowOf(popup).getMessage().toString());
    popup.cancel(); // back, or a tap outside
    idleFor(10);
    receive(101, LPR_META);
    // A different dialog object shows a new popup was built for the second push.
    assertNotSame("the next push shows its popup", popup, ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test public void settingsClosedAfterLoginClosesItsLinkAndKeepAlive() throws Exception {
    ActivityController<Act_Setting> c = settingsFromPage("user1");
    waitFor("login", () -> Act_Setting.isSetting);
    // Reflection reads the private link and keep-alive timer before destroy, since the activity
    // holds them only in fields.
    PacketSource link = ReflectionHelpers.getField(c.get(), "paketSource");
    Timer keepAlive = ReflectionHelpers.getField(c.get(), "timerCheck");
    c.pause().stop().destroy();
    assertFalse(link.IsAlive());
    // Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
    // destroy cancelled it.
    assertThrows("the keep-alive timer is cancelled", IllegalStateException.class, () -> keepAlive.schedule(new TimerTask() {
      @Override public void run() {}
    }, 0));
  }

  @Test public void switchWithDeviceDownGivesNotConnected() throws Exception {
    device.stop();
    Act_Setting s = settingsFromPage("user1").get();
    Switch push = s.findViewById(R.id.togbtn_push);
    // Lets the failing connection attempt end on its own thread before the switch is touched.
    Thread.sleep(200);
    idleFor(10);
    push.performClick();
    // With no link the click only shows this toast and leaves the switch unchecked.
    assertEquals("서버와 연결이 되지 않습니다.\n잠시만 기다려주세요.", lastToast());
    assertFalse(push.isChecked());
  }

  /**
   * A connection entry for the device on port 9010 as user admin; each test picks the address and
   * password.
   */
  private static lib_DeviceInfo device(String address, String password) {
    lib_DeviceInfo d = new lib_DeviceInfo();
    d.siteIP = address;
    d.sitePort = 9010;
    d.userID = "admin";
    d.userPW = password;
    return d;
  }

  /**
   * The tested code logs its progress under the AppMain tag; these helpers read that log to see
   * which callbacks ran.
   */
  private static boolean logged(String text) {
    return ShadowLog.getLogsForTag("AppMain").stream().anyMatch(l -> l.msg.contains(text));
  }

  /**
   * Matches the whole line, unlike logged, so repeats can be counted.
   */
  private static long logCount(String line) {
    return ShadowLog.getLogsForTag("AppMain").stream().filter(l -> l.msg.equals(line)).count();
  }

  @Test public void recordDateRequestLogsInThenReachesRecvRecDate() throws Exception {
    app.getRecordDateInfo(device("lot-a.parking-dns.example", "<PUSH_ONLY_PASSWORD>"), 20261217);
    // Reaching recvRecDate shows the request logged in and got its record dates.
    waitFor("recvRecDate", () -> logged("recvRecDate()"));
  }

  @Test public void p2pIdReachesDeviceThroughRelayEachTime() throws Exception {
    // A system property named after this P2P id, holding the device's port 9010.
    System.setProperty("fnrelay.ABCDEFGHIJKLMNOPQRST", "9010");
    lib_DeviceInfo p2p = device("ABCDEFGHIJKLMNOPQRST", "<PUSH_ONLY_PASSWORD>");
    p2p.p2pType = 2;
    app.getRecordDateInfo(p2p, 20261217);
    waitFor("recvRecDate", () -> logged("recvRecDate()"));
    // The request goes through the relay, yet the caller's entry must still hold the id, so the
    // next call can look it up again.
    assertEquals("the stored entry keeps its P2P id", "ABCDEFGHIJKLMNOPQRST", p2p.siteIP);
    app.getRecordDateInfo(p2p, 20261217);
    // A count of two proves the second request also reached the device and was answered.
    waitFor("second recvRecDate", () -> logCount("recvRecDate()") == 2);
  }

  @Test public void p2pRelayThatAnswersNothingIsTriedOnceMoreThenStops() throws Exception {
    // No relay property names this id, so nothing answers.
    lib_DeviceInfo p2p = device("ABCDEFGHIJKLMNOPQRSU", "<PUSH_ONLY_PASSWORD>");
    p2p.p2pType = 1;
    app.getRecordDateInfo(p2p, 20261217);
    waitFor("gives up", () -> logged("@@@@Receive_ERROR_ Network"));
    // Waits longer so a third attempt, if one were made, would be logged before the count.
    Thread.sleep(300);
    // Two connect requests: the first try and one retry.
    assertEquals(2, logCount("ReqCONNECT() "));
  }

  @Test public void wrongPasswordGivesPasswordErrorThenIntelliSearchClosesThatLinkAndAsksForItsDate() throws Exception {
    app.getIntelliSearchInfo(device("lot-a.parking-dns.example", "wrong"), 20261217, 0, 4);
    waitFor("password error", () -> logged("[" + app.getString(R.string.error_login_user_pwd) + "]"));
    // After the error the refused link is still held in AppMain's source field.
    PacketSource refused = ReflectionHelpers.getField(app, "source");
    app.getIntelliSearchInfo(device("lot-a.parking-dns.example", "<PUSH_ONLY_PASSWORD>"), 20261217, 0, 4);
    // Checked as soon as the call returns, so the new request closes the old link before it
    // connects.
    assertFalse("the refused link is closed", refused.IsAlive());
    waitFor("intelligent search of 2026-12-17", () -> device.intelliDates.contains(20261217));
  }

  @Test public void devicePacketsKeepEveryField() {
    NetResponse_Bypass bypass = new NetResponse_Bypass();
    // Bypass text is a section header with KEY=VALUE lines; TRUE and FALSE become booleans and
    // CAM_MAX feeds nMaxCh.
    bypass.parseData("[DEVICE_INFO]\nDUAL_STREAM=TRUE\nVOD_DUAL_STREAM=FALSE\nCAM_MAX=16".getBytes(), 0);
    assertTrue(bypass.bDualStream);
    assertFalse(bypass.bVODDualStream);

    lib_DeviceInfo info = device("lot-a.parking-dns.example", "x");
    info.SetMaxCam(4);
    // Growing from 4 cameras to the parsed count must extend mCamTitle, so index 15 gets a title
    // as well.
    info.SetMaxCam(bypass.nMaxCh); // a later login to a device with more cameras
    assertEquals("CH 15", info.mCamTitle[15]);

    NetRequest_EventLog_Ex search = new NetRequest_EventLog_Ex(""); // batch user log search: two major codes
    search.aMinorArray = new byte[] {0x00};
    search.dIpAddress = 0x7F000001;
    byte[] packet = search.toBytes();
    // The int at offset 4 is the body length, the whole packet minus HEADER_SIZE.
    assertEquals(packet.length - NetHdr_Packet.HEADER_SIZE, NetworkUtil.byteArrayToInt(packet, 4));
    assertArrayEquals(new byte[] {0x02, 0x65}, Arrays.copyOfRange(packet, 40, 42));
    // The IP field sits at offset 63 and reads back as the same int.
    assertEquals(0x7F000001, NetworkUtil.byteArrayToInt(packet, 63));
  }

  /** NetCore's answers, as a listener records them. */
  static class Calls {
    /**
     * Thread-safe and unbounded: NetCore calls the listener from its own threads while the test
     * reads in order.
     */
    final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    final PacketSource_Listener listener = (PacketSource_Listener) Proxy.newProxyInstance(
        PacketSource_Listener.class.getClassLoader(), new Class<?>[] {PacketSource_Listener.class},
        (proxy, m, args) -> {
          calls.add(new Object[] {m.getName(), args});
          // Listener methods returning boolean get true; the others get null.
          return m.getReturnType() == boolean.class ? true : null;
        });

    /**
     * Waits up to five seconds for the next call and fails on a different method name, so
     * callbacks must come in exactly the order the test asks for.
     */
    Object[] next(String name) throws InterruptedException {
      Object[] c = calls.poll(5, TimeUnit.SECONDS);
      assertNotNull("no " + name, c);
      assertEquals(name, c[0]);
      return (Object[]) c[1];
    }
  }

  @Test public void netCoreAnswersEachRequestFromTheDevice() throws Exception {
    Calls calls = new Calls();
    NetCore core = new NetCore();
    core.setListener(calls.listener);
    assertTrue(core.connect(device("lot-a.parking-dns.example", "<PUSH_ONLY_PASSWORD>")));
    // The first argument of recvConnect is the success flag; login is a separate step that
    // requestBypass starts.
    assertEquals(true, calls.next("recvConnect")[0]);
    core.requestBypass();
    lib_DeviceInfo info = (lib_DeviceInfo) calls.next("recvLogin")[0];
    assertEquals("lot-a.parking-dns.example", info.siteIP);
    assertEquals(4, info.chMax);
    assertTrue(core.IsAlive());

    core.requestRecordDate(20261201, 0);
    boolean[] days = (boolean[]) calls.next("recvRecDate")[0];
    boolean[] expected = new boolean[31];
    // Index is day minus one: the device reports the 1st, 3rd and 17th of the month as recorded.
    expected[0] = expected[2] = expected[16] = true;
    assertTrue(Arrays.equals(expected, days));

    core.requestIntelliSearchInfo(20261217, 0b1011);
    Object[] intelli = calls.next("recvIntelliInfo");
    assertArrayEquals(new byte[] {3, 0, 5}, (byte[]) intelli[0]);
    // The channel mask sent with the request comes back as the second argument.
    assertEquals(0b1011, intelli[1]);

    core.requestCheckAlive();
    calls.next("recvCheckAlive");
    core.Detach_MyPhone("never-attached");
    // Detaching a token the device never stored answers false rather than an error.
    assertEquals(false, calls.next("recvRespDeviceDetach")[0]);
    core.disconnect();
    assertFalse(core.IsAlive());

    NetCore wrongUser = new NetCore();
    wrongUser.setListener(calls.listener);
    lib_DeviceInfo stranger = device("lot-a.parking-dns.example", "<PUSH_ONLY_PASSWORD>");
    stranger.userID = "guest";
    wrongUser.connect(stranger);
    calls.next("recvConnect");
    wrongUser.requestBypass();
    // A user id the device doesn't know connects, then fails at login with LOGIN_USER_ID.
    assertEquals(mFocusError.LOGIN_USER_ID, ((mFocusError) calls.next("recvError")[0]).code);
    wrongUser.disconnect();

    device.stop();
    NetCore down = new NetCore();
    down.setListener(calls.listener);
    down.connect(device("lot-a.parking-dns.example", "x"));
    // With nothing listening, recvConnect gets false and then recvError gets CONN_FAIL, in that
    // order.
    assertEquals(false, calls.next("recvConnect")[0]);
    assertEquals(mFocusError.CONN_FAIL, ((mFocusError) calls.next("recvError")[0]).code);
  }
}
