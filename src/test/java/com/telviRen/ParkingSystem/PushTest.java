/*
 * Covers what GCMIntentService does with Firebase's token and messages, and what the viewer does
 * with the result. A message while the app is in the background becomes a notification whose text
 * depends on the event number and the meta XML; in front, the viewer shows a popup instead. A tap
 * or a popup leads the viewer to the inout list, where it runs a script with the stored plate and
 * date. The last test follows a CSV from a blob URL through the page's script into Downloads, and
 * a failed save.
 */
package com.telviRen.ParkingSystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.Act_View.JavaScriptInterface;
import kr.co.telviren.lib.AppMain;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Push token, alarm messages, the inout list and the CSV download. */
public class PushTest extends AppTestBase {
  static final String INOUT_SCRIPT = "javascript:getInoutCarInfo('12\\uac003456','2026\\u002d12\\u002d17');";

  /**
   * Each call builds and creates a new service, as a new delivery would.
   */
  private GCMIntentService service() {
    return Robolectric.setupService(GCMIntentService.class);
  }

  private void inBackground() {
    // A process record for this package with CACHED importance makes the app look backgrounded, so
    // a push becomes a notification.
    ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
    p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));
  }

  private NotificationManager notifications() {
    return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** Title and text of the one notification posted since the last call. */
  private String[] posted() {
    List<Notification> all = shadowOf(notifications()).getAllNotifications();
    // Exactly one per push; cancelAll empties the list so the next call sees only the next push.
    assertEquals(1, all.size());
    notifications().cancelAll();
    return new String[] {all.get(0).extras.getString(Notification.EXTRA_TITLE), all.get(0).extras.getString(Notification.EXTRA_TEXT)};
  }

  @Test public void newTokenIsStoredAndReadBackAlsoByAFreshApp() throws Exception {
    service().onNewToken("token-1");
    service().onNewToken("token-2");
    assertEquals("token-2", app.getDeviceID());
    // A new AppMain on the same base context has nothing in memory, so the token must be read from
    // storage.
    AppMain fresh = new AppMain();
    // attachBaseContext is protected in ContextWrapper, hence the reflective call.
    ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext", ClassParameter.from(Context.class, app.getBaseContext()));
    assertEquals("token-2", fresh.getDeviceID());
  }

  @Test public void lprInBackgroundPostsNotificationWhoseTapOpensInoutList() throws Exception {
    inBackground();
    pref().edit().putString("domain", DOMAIN).commit();
    receive(101, LPR_META);
    Notification n = shadowOf(notifications()).getAllNotifications().get(0);
    // Title is the app name with plate and type name from the meta; the text is the date from the
    // yy to ss fields and the channel.
    assertEquals("ParkingSystem [12가3456 정기권]", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("2026-12-17 10:11:12[CH:1]", n.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
    // Plate and Date are kept in "pref" for the inout script run later.
    assertEquals("12가3456", pref().getString("Plate", ""));
    assertEquals("2026-12-17 10:11:12", pref().getString("Date", ""));
    assertTrue(app.getPushStatus());

    // the user taps it: MainActivity with EVENTCONNECT=2, the short splash, the viewer on the inout list
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(2, tap.getIntExtra("EVENTCONNECT", 0));
    // Accepting the notice and granting the permission lets the tap's launch reach its splash.
    app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putBoolean("FIRST_RUN", true).commit();
    shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    idleFor(300);
    Act_blank_Viewer v = Robolectric.buildActivity(Act_blank_Viewer.class, shadowOf(main).getNextStartedActivity()).setup().get();
    assertEquals(DOMAIN + "/pay/inoutList", shadowOf(web(v)).getLastLoadedUrl());
    // Opening the viewer clears the app's notifications.
    assertTrue("notifications cleared", shadowOf(notifications()).getAllNotifications().isEmpty());
    pageLoads(web(v), DOMAIN + "/pay/inoutList");
    // Only after the page finishes loading does the viewer run the inout script.
    assertEquals(INOUT_SCRIPT, shadowOf(web(v)).getLastLoadedUrl());
  }

  @Test public void alarmTextOfEachEventFamily() {
    inBackground();
    // Every text starts with the date from the message's data fields, not from the meta time.
    String t = "[2026-12-17 10:11:12] ";
    String face = "<xml><time>1.5</time><meta><matched>1</matched><db_id></db_id><name>Kim</name><url>u</url><matched_rate>955</matched_rate>"
        + "<ext1/><ext2/><ext3/><ext4/><ext5/></meta></xml>";
    receive(100, face);
    // matched_rate is in tenths: 955 shows as 95.5%.
    assertArrayEquals(new String[] {"ParkingSystem [얼굴 인식]", t + "얼굴 인식[CH:1 이름:Kim (95.5%)][CH:1]"}, posted());

    receive(104, "<xml><time>1.5</time><thermal><type>1</type><setting>60</setting><current>65</current><rule>over</rule></thermal></xml>");
    assertArrayEquals(new String[] {"ParkingSystem [열화상 온도 (조건: over)]", t + "열화상 온도 (조건: over) [CH:1  현재값 65  설정값 60][CH:1]"}, posted());

    String[][] sensors = {{"temperature", "온도", "℃"}, {"humidity", "습도", "%"}, {"co2", "이산화탄소", "ppb"},
        {"tvoc", "총휘발성유기화합물", "ppm"}, {"pm2.5", "초미세먼지", "㎍/㎥"}, {"pm10.0", "미세먼지", "㎍/㎥"}};
    for (String[] s : sensors) {
      // Event 107 takes the etype tag, reads current and setting from the element of that name,
      // and adds that sensor's unit.
      receive(107, "<xml><time>1.5</time><event><etype>" + s[0] + "</etype><rule>over</rule></event><" + s[0] + "><current>31</current><setting>30</setting></" + s[0] + "></xml>");
      String alarm = s[1] + " (조건: over)";
      assertArrayEquals(new String[] {"ParkingSystem [" + alarm + "]", t + alarm + " [CH:1  현재값 31" + s[2] + "  설정값 30" + s[2] + "][CH:1]"}, posted());
    }

    String gate = "<xml><time>1.5</time><meta><matched>0</matched><name>%s</name><temperature>36500</temperature><mask>%s</mask>"
        + "<temperature_unit>%s</temperature_unit><picturesNumber>1</picturesNumber></meta></xml>";
    // temperature is in thousandths, so 36500 shows as 36.5; unit 0 gives ℃ and 1 gives ℉; mask 1
    // and 0 give two texts; an empty name is left out.
    receive(108, String.format(gate, "", "1", "0"));
    assertEquals(t + "출입 게이트[CH:1 체온:36.5℃ 마스크 착용]][CH:1]", posted()[1]);
    receive(108, String.format(gate, "Lee", "0", "1"));
    assertEquals(t + "출입 게이트[CH:1 이름:Lee 체온:36.5℉ 마스크 미착용]][CH:1]", posted()[1]);

    String[][] detections = {{"field_detection", "영역 침입 감지"}, {"line_detection", "라인 통과 감지"},
        {"region_entrance", "영역 진입 감지"}, {"region_exiting", "영역 이탈 감지"}};
    for (String[] d : detections) {
      receive(150, "<xml><time>1.5</time><event><etype>" + d[0] + "</etype></event><meta><detection>1</detection></meta></xml>");
      assertArrayEquals(new String[] {"ParkingSystem [" + d[1] + "]", t + d[1] + "(CH:1)[CH:1]"}, posted());
    }

    // These events need no meta; 54 and 18 get no channel part.
    Object[][] plain = {{51, "센서", "(CH:1)"}, {52, "모션", "(CH:1)"}, {53, "비디오 손실", "(CH:1)"}, {54, "디스크 가득 참", ""}, {18, "녹화 실패", ""}};
    for (Object[] p : plain) {
      receive((Integer) p[0], null);
      assertArrayEquals(new String[] {"ParkingSystem [" + p[1] + "]", t + p[1] + p[2] + "[CH:1]"}, posted());
    }
    // An unknown event gives an empty bracket title and a fixed text.
    receive(999, null);
    assertArrayEquals(new String[] {"ParkingSystem []", "UnKnown Push Message[CH:1]"}, posted());
  }

  @Test public void inFrontThePopupOfTheViewerReloadsInoutList() {
    pref().edit().putString("domain", DOMAIN).commit();
    // viewType 1 opens the viewer on the inout list, so the push goes to its popup.
    Act_blank_Viewer v = Robolectric.buildActivity(Act_blank_Viewer.class, new Intent(app, Act_blank_Viewer.class).putExtra("viewType", 1)).setup().get();
    receive(101, LPR_META);
    assertTrue("no notification in front", shadowOf(notifications()).getAllNotifications().isEmpty());
    AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("12가3456 정기권\n차량이 출입 하였습니다", shadowOf(popup).getMessage().toString());
    click(popup, AlertDialog.BUTTON_POSITIVE);
    // Confirming reloads the page once; the script follows after a delay.
    assertEquals(1, shadowOf(web(v)).getReloadInvocations());
    idleFor(300);
    assertEquals(INOUT_SCRIPT, shadowOf(web(v)).getLastLoadedUrl());

    receive(101, LPR_META);
    // Cancelling must free the popup so the next push shows one again.
    ShadowAlertDialog.getLatestAlertDialog().cancel(); // back, or a tap outside
    idleFor(10);
    receive(101, LPR_META);
    assertTrue("the next push shows its popup", ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test public void viewerResumedAfterPushRestartsOnInoutList() {
    ActivityController<Act_blank_Viewer> c = Robolectric.buildActivity(Act_blank_Viewer.class).setup();
    c.pause().stop();
    inBackground();
    receive(101, LPR_META);
    c.restart().start().resume();
    // Back after a push, the viewer finishes and starts itself again on the inout list, and the
    // push status is cleared.
    assertTrue(c.get().isFinishing());
    assertEquals(1, shadowOf(c.get()).getNextStartedActivity().getIntExtra("viewType", 0));
    assertFalse(app.getPushStatus());
  }

  @Test public void blobCsvDownloadLandsInDownloadsWithNotificationAndToast() throws Exception {
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // Points external storage at the parent of Downloads, so Download lies under it.
    ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath()); // Android's layout: Download under external storage
    Act_blank_Viewer v = openViewer();
    WebView w = web(v);
    shadowOf(w).getDownloadListener().onDownloadStart("https://lot-a/list.csv", "", "", "text/csv", 0);
    // A non-blob URL is not fetched; only a console line is loaded.
    assertEquals("javascript: console.log('It is not a Blob URL');", shadowOf(w).getLastLoadedUrl());
    shadowOf(w).getDownloadListener().onDownloadStart("blob:http://lot-a/1234", "", "", "text/csv", 0);
    // For a blob URL the viewer loads a script that reads the blob by XHR.
    assertTrue(shadowOf(w).getLastLoadedUrl().contains("xhr.open('GET', 'blob:http://lot-a/1234', true)"));

    // the page's script hands the blob back through the "download" interface
    byte[] csv = "plate,in\n12가3456,10:11\n".getBytes(StandardCharsets.UTF_8);
    ((JavaScriptInterface) shadowOf(w).getJavascriptInterface("download"))
        .getBase64FromBlobData("data:text/csv;base64," + Base64.encodeToString(csv, Base64.NO_WRAP));
    idleFor(10);
    // The saved name starts with LPR_LIST and a space and ends in .csv; the rest varies.
    File[] files = downloads.listFiles((d, name) -> name.startsWith("LPR_LIST ") && name.endsWith(".csv"));
    assertEquals(1, files.length);
    assertArrayEquals(csv, Files.readAllBytes(files[0].toPath()));
    Notification n = shadowOf(notifications()).getAllNotifications().get(0);
    assertEquals(files[0].getName().replace(".csv", ""), n.extras.getString(Notification.EXTRA_TITLE));
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    // The notification opens the file through a content URI of the app, with the space escaped as
    // %20.
    assertEquals("content://com.telviRen.ParkingSystem.provider/download/" + files[0].getName().replace(" ", "%20"), open.getDataString());
    assertEquals("FILE DOWNLOADED!", ShadowToast.getTextOfLatestToast());

    File[] stored = downloads.listFiles();
    for (File f : stored) f.delete();
    downloads.delete();
    // A plain file where Downloads was makes writing into it fail.
    Files.write(downloads.toPath(), new byte[0]); // Downloads can't hold the file
    notifications().cancelAll();
    ((JavaScriptInterface) shadowOf(w).getJavascriptInterface("download"))
        .getBase64FromBlobData("data:text/csv;base64," + Base64.encodeToString(csv, Base64.NO_WRAP));
    idleFor(10);
    // On failure only a toast shows; no notification is posted.
    assertEquals("FILE DOWNLOAD FAILED!", ShadowToast.getTextOfLatestToast());
    assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
  }
}
