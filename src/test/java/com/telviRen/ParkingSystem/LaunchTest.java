/*
 * Runs MainActivity through its launch: a privacy notice on first run, the POST_NOTIFICATIONS
 * request, then a splash that starts Settings, the viewer, or the viewer on its inout list.
 * Consent is kept in the package's default preferences file and the domain in "pref", and the
 * splash waits for both consent and the permission. The tests grant or refuse the permission by
 * hand and feed the result to onRequestPermissionsResult as Android would.
 */
package com.telviRen.ParkingSystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch: privacy notice, notification permission, splash and its route. */
public class LaunchTest extends AppTestBase {
  /**
   * The action of the intent that requestPermissions starts.
   */
  static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

  /**
   * FIRST_RUN true in the default preferences file marks the notice as accepted, so the launch
   * skips it.
   */
  private void acceptPrivacyBefore() {
    app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
        .edit().putBoolean("FIRST_RUN", true).commit();
  }

  @Test public void firstRunNoticeAllowPermissionSplashThenSettings() {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.txt_privacy_title), shadowOf(notice).getTitle().toString());
    // Two seconds without consent still start nothing.
    idleFor(2000);
    assertNull("no splash before consent", shadowOf(c.get()).getNextStartedActivity());

    click(notice, AlertDialog.BUTTON_POSITIVE);
    assertTrue(app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getBoolean("FIRST_RUN", false));
    assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
    // Allowing the notice leads straight to the permission request.
    assertEquals(PERMISSION_REQUEST, shadowOf(c.get()).getNextStartedActivity().getAction());

    // Android grants, delivers the result and resumes the activity
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    // 100 is the request code the result is delivered with.
    c.get().onRequestPermissionsResult(100, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
    c.pause().resume();
    // The splash delay counts from the resume: nothing at 999 ms, Settings at 1000 ms.
    idleFor(999);
    assertNull(shadowOf(c.get()).getNextStartedActivity());
    idleFor(1);
    assertEquals(Act_Setting.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    // MainActivity finishes once it hands over to Settings.
    assertTrue(c.get().isFinishing());
  }

  @Test public void allowWithPermissionAlreadyGrantedGoesOnToSettings() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    // With the permission already granted, consent goes straight to the splash with no request.
    click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    idleFor(1000);
    assertEquals(Act_Setting.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void savedDomainGoesToViewer() {
    acceptPrivacyBefore();
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    pref().edit().putString("domain", "http://lot-a.parking-dns.example:9080").commit();
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    idleFor(1000);
    Intent next = shadowOf(c.get()).getNextStartedActivity();
    assertEquals(Act_blank_Viewer.class.getName(), next.getComponent().getClassName());
    // A plain launch with a saved domain gives viewType 0; the notification route below gives 1.
    assertEquals(0, next.getIntExtra("viewType", 0));
  }

  @Test public void refusedPermissionOffersSettingsOrQuit() {
    acceptPrivacyBefore();
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(PERMISSION_REQUEST, shadowOf(c.get()).getNextStartedActivity().getAction());
    c.get().onRequestPermissionsResult(100, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(app.getString(R.string.str_permit_need), shadowOf(d).getMessage().toString());
    c.pause().resume();
    idleFor(2000);
    // While refused the splash never starts, even after a resume.
    assertNull("no splash while refused", shadowOf(c.get()).getNextStartedActivity());

    click(d, AlertDialog.BUTTON_POSITIVE);
    Intent settings = shadowOf(c.get()).getNextStartedActivity();
    // The positive button opens this app's page in system settings.
    assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:" + app.getPackageName(), settings.getDataString());

    // back from Settings still refused: the dialog again, and Quit
    c.get().onRequestPermissionsResult(100, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
    // A second refusal builds a new dialog; its negative button quits.
    assertNotSame(d, ShadowAlertDialog.getLatestAlertDialog());
    click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
    assertTrue(c.get().isFinishing());
  }

  @Test public void notificationLaunchTakesShortSplashToInoutList() {
    acceptPrivacyBefore();
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    pref().edit().putString("domain", "http://lot-a.parking-dns.example:9080").commit();
    // EVENTCONNECT 2 is what the alarm notification's tap sets.
    Intent launch = new Intent(app, MainActivity.class).putExtra("EVENTCONNECT", 2);
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
    // This route's splash fits in 300 ms, against 1000 ms for a normal launch.
    idleFor(300);
    Intent next = shadowOf(c.get()).getNextStartedActivity();
    assertEquals(Act_blank_Viewer.class.getName(), next.getComponent().getClassName());
    assertEquals(1, next.getIntExtra("viewType", 0));
    // The notification flag is cleared once the viewer is started.
    assertFalse(app.isStartByNoti());
  }
}
