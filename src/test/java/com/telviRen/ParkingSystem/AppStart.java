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
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.WebStandIn;

/**
 * The app's start (README): Robolectric launches MainActivity as Android would, goes through the
 * privacy notice and the notification permission, waits out the splash and follows the screens,
 * saving a screenshot of each in target/screens/. Run: mvn -q test -Dtest=AppStart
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
    System.out.println("newest notice: " + app.checkLastNotice() + " " + app.getLastNotice().trim());

    Act_blank_Viewer viewer = follow(settings, Act_blank_Viewer.class);
    shot(viewer.getWindow().getDecorView(), "viewer");
  }
}
