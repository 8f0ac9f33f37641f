package com.telviRen.ParkingSystem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.AppMain;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Plays Android's part for Firebase's init provider and gives the helpers that the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  protected AppMain app;

  @Before public void startApp() {
    Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.telviRen.ParkingSystem.firebaseinitprovider");
    app = AppMain.getInstance();
    Act_Setting.isSetting = false;
  }

  // Robolectric keeps one class loader per SDK: static Firebase singletons would outlive the test's Application.
  @After public void resetFirebase() {
    FirebaseInstanceId.clearInstancesForTest();
    FirebaseApp.clearInstancesForTest();
  }

  protected static final String DOMAIN = "http://lot-a.parking-dns.example:9080";

  protected Act_blank_Viewer openViewer() {
    pref().edit().putString("domain", DOMAIN).commit();
    return Robolectric.buildActivity(Act_blank_Viewer.class).setup().get();
  }

  /** What Android's WebView calls when a page starts and finishes. */
  protected static void pageLoads(WebView w, String url) {
    shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
    shadowOf(w).getWebViewClient().onPageFinished(w, url);
  }

  protected static WebView web(Act_blank_Viewer v) {
    return v.findViewById(R.id.webview);
  }

  protected static final String LPR_META = "<xml><time>20261217101112.345</time><lpr><plate>12가3456</plate><type>1</type><typename>정기권</typename></lpr></xml>";

  /** A message as Firebase hands it on: 2026-12-17 10:11:12, channel 1. */
  protected static void receive(int event, String meta) {
    RemoteMessage.Builder m = new RemoteMessage.Builder("562950344192@fcm.googleapis.com")
        .addData("yy", "2026").addData("mm", "12").addData("dd", "17").addData("hh", "10").addData("mn", "11").addData("ss", "12")
        .addData("ch", "1").addData("event", String.valueOf(event)).addData("addr", "lot-a|1");
    if (meta != null) m.addData("meta", meta);
    Robolectric.setupService(GCMIntentService.class).onMessageReceived(m.build());
    idleFor(10);
  }

  protected SharedPreferences pref() {
    return app.getSharedPreferences("pref", Context.MODE_PRIVATE);
  }

  protected static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Runs the main looper until work of other threads makes the condition true. */
  protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    shadowOf(Looper.getMainLooper()).idle();
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Clicks a dialog button as a user would; the dialog runs its listener through the main looper. */
  protected static void click(android.app.AlertDialog d, int which) {
    d.getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Text of the latest toast, plain or with the app's toast_style view. */
  protected static String lastToast() {
    Toast t = ShadowToast.getLatestToast();
    if (t == null) return null;
    if (t.getView() != null && t.getView().findViewById(kr.co.telviren.lib.R.id.msg) != null)
      return ((TextView) t.getView().findViewById(kr.co.telviren.lib.R.id.msg)).getText().toString();
    return ShadowToast.getTextOfLatestToast();
  }
}
