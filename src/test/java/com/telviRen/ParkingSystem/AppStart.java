package com.telviRen.ParkingSystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import kr.co.telviren.lib.Act_View.JavaScriptInterface;
import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.DeviceStandIn;
import standin.WebStandIn;

/**
 * The app's start (README): Robolectric launches MainActivity as Android would, goes through the
 * privacy notice and the notification permission, waits out the splash and follows the screens,
 * saving a screenshot of each in target/screens/: Settings (DDNS search, save), the viewer, Settings
 * with the push alarm switch at the device stand-in, a push alarm's notification and the inout list,
 * a CSV download. Run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
  private int shots = 0;

  private void shot(View root, String name) throws Exception {
    if (root.getWidth() == 0) {
      root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
          View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
      root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }
    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    File out = new File("target/screens/" + (++shots) + "-" + name + ".png");
    out.getParentFile().mkdirs();
    try (FileOutputStream os = new FileOutputStream(out)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("screen: " + out.getAbsolutePath());
  }

  private static <T extends Activity> T follow(Activity from, Class<T> to) {
    Intent next = shadowOf(from).getNextStartedActivity();
    while (next != null && next.getComponent() == null) next = shadowOf(from).getNextStartedActivity();
    assertEquals(to.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(to, next).setup().visible().get();
  }

  @Test public void start() throws Exception {
    WebStandIn web = new WebStandIn(80);
    DeviceStandIn device = new DeviceStandIn(9010);
    // Firebase hands the app its push token
    Robolectric.setupService(GCMIntentService.class).onNewToken("push-token-of-this-phone");
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    shot(notice.getWindow().getDecorView(), "privacy-notice");
    click(notice, AlertDialog.BUTTON_POSITIVE);
    // the user allows notifications in Android's permission dialog
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    main.get().onRequestPermissionsResult(100, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
    main.pause().resume();
    idleFor(1000);

    Act_Setting settings = follow(main.get(), Act_Setting.class);
    shot(settings.getWindow().getDecorView(), "settings");
    // search the nickname at the DDNS server and pick a site
    ((EditText) settings.findViewById(R.id.edit_url)).setText("Central Parking");
    settings.findViewById(R.id.btn_search).performClick();
    AlertDialog sites = ShadowAlertDialog.getLatestAlertDialog();
    shot(sites.getWindow().getDecorView(), "ddns-sites");
    shadowOf(sites).clickOnItem(0);
    settings.findViewById(R.id.save).performClick();
    System.out.println("saved domain: " + pref().getString("domain", ""));
    System.out.println("newest notice: " + app.checkLastNotice() + " " + app.getLastNotice());

    Act_blank_Viewer viewer = follow(settings, Act_blank_Viewer.class);
    shot(viewer.getWindow().getDecorView(), "viewer");

    // the logged-in page calls Android.getId: Settings connects to the device; the user turns the push alarm on
    ((Act_blank_Viewer.AndroidBridge) shadowOf((WebView) viewer.findViewById(R.id.webview)).getJavascriptInterface("Android")).getId("getId", "user1");
    idleFor(10);
    Act_Setting push = follow(viewer, Act_Setting.class);
    waitFor("login at the device", () -> Act_Setting.isSetting);
    push.findViewById(R.id.togbtn_push).performClick();
    waitFor("push alarm on", () -> "알람 켜기".equals(lastToast()));
    System.out.println("toast: " + lastToast() + "; device registrations: " + device.registrations);
    Thread.sleep(2600); // the switch is enabled again after 2.5 s
    idleFor(500);
    shot(push.getWindow().getDecorView(), "settings-push-alarm");
    push.finish();

    // an LPR alarm arrives while the app is in the background; the user taps its notification
    ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
    background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(background));
    receive(101, LPR_META);
    Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
    MainActivity fromNotification = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
    idleFor(300);
    Act_blank_Viewer inout = follow(fromNotification, Act_blank_Viewer.class);
    WebView page = inout.findViewById(R.id.webview);
    shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
    shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
    System.out.println("inout list script: " + shadowOf(page).getLastLoadedUrl());
    shot(inout.getWindow().getDecorView(), "viewer-inout-list");

    // the page hands a blob CSV to the "download" interface
    File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
    ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("download")).getBase64FromBlobData(
        "data:text/csv;base64," + Base64.encodeToString("plate,in\n12가3456,10:11\n".getBytes("UTF-8"), Base64.NO_WRAP));
    idleFor(10);
    for (File f : downloads.listFiles()) System.out.println("downloaded: " + f + "; toast: " + ShadowToast.getTextOfLatestToast());
    device.stop();
    web.stop();
  }
}
