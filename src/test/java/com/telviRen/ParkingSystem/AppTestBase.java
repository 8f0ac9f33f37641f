package com.telviRen.ParkingSystem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import kr.co.telviren.lib.Act_View.Act_Setting;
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
