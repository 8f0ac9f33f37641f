/*
 * Launch screen that, on Android 13 and later, first asks the user to accept a privacy notice and
 * grant the notification permission, then after a short delay opens the next screen and closes
 * itself. onCreate shows the notice, or goes straight to the permission check once the notice was
 * accepted, records whether a notification started the app, and passes the push token to AppMain.
 * The flag bchkedPermit joins these steps: checkPermission or onRequestPermissionsResult set it,
 * and onResume or the Allow button start the delayed routing only when it is true. Below Android
 * 13, onResume routes with no check.
 */
package com.telviRen.ParkingSystem;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.AppMain;
import kr.co.telviren.lib.nEventType;

public class MainActivity extends Activity {
	public static final String DEBUG_TAG = "MainActivity";

	/**
	 * Static, so it outlives this instance; Back sets it, and finishMainActivity reads and clears
	 * it, then only finishes instead of opening another screen.
	 */
	private static boolean backfinish = false;

	private static final String PACKAGE_URL_SCHEME = "package:";

	/**
	 * Set only by MessageReceiver.
	 */
	private static boolean isMessageRecieved = false;
	public static boolean isAppRunning;

	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context context;

	String[] perm;
	/**
	 * True once nothing is left to request or every requested permission was granted; on Android
	 * 13+ it gates newsplashdisappear in onResume and in the Allow button.
	 */
	private boolean bchkedPermit = false;
	

	String save_url = "";
	private final int MY_PERMISSION_REQUEST_ALL = 100;
	
	/**
	 * Size of perm; onRequestPermissionsResult checks exactly this many grant results.
	 */
	int noPermitCnt = 0;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.i(DEBUG_TAG, "onCreate");
		// This file holds "domain", which finishMainActivity uses to choose between the viewer and
		// the settings screen.
		pref = getSharedPreferences("pref", MODE_PRIVATE);

	    context = getApplicationContext();
        // The notice flag lives in a second preferences file; "FIRST_RUN" is true only after the
        // user pressed Allow, so the default false shows the notice.
        String PREFS_NAME = context.getPackageName() + "_preferences";
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		boolean bFirstRun = prefs.getBoolean("FIRST_RUN", false);
        // Only Android 13+ shows the notice and permission flow; older versions reach routing
        // through onResume alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            RunPermissionPopup(this, bFirstRun);
        }

		// An "EVENTCONNECT" extra of 2 marks a launch from a notification, which shortens the
		// splash delay and changes the route in finishMainActivity.
		int nEvntConnect = getIntent().getIntExtra("EVENTCONNECT", 0);
		if (nEvntConnect == 2) {
			AppMain.getInstance().setStartByNotification(true);
		}

		setContentView(R.layout.activity_main);

		//new id
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(MainActivity.this, new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String newToken = instanceIdResult.getToken();
						Log.e("newToken",newToken);
						// There is no failure listener, so setDeviceID is called only when the
						// token lookup succeeds.
						AppMain.getInstance().setDeviceID(newToken, false);
					}
				});

	}

	@Override
	protected void onResume() {
		// Returning from the system permission dialog or the settings screen resumes the activity,
		// so routing starts here once the flag was set, for example after the notification
		// permission was granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if (this.bchkedPermit) {
				newsplashdisappear();
			}
		}
		else
		{
			newsplashdisappear();
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// The only activity started for a result here is the app settings screen, so on return the
		// permission check runs again; requestCode and resultCode are not read.
		checkPermission();
	}
	
	
	/**
	 * When bFirstRun is false, builds the notice as HTML in a dialog that cannot be cancelled:
	 * Allow stores the flag and checks permissions; Deny leaves the app. Otherwise it goes
	 * straight to checkPermission.
	 */
	public void RunPermissionPopup(Context context,boolean bFirstRun)
    {
        if (bFirstRun == false)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.txt_privacy_allow));
            sb.append("<br>");
            sb.append("<br>");
            // The "essential" heading is coloured through a font tag that Html.fromHtml renders.
            sb.append(String.format("<font color=#DB3F01>[%s]</font>", getString(R.string.txt_privacy_essential)));
            sb.append("<br>");
            sb.append("<br><font size=1>●</font> ");
            sb.append(getString(R.string.txt_privacy_read_id));

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDlgStyle);
            builder.setMessage(Html.fromHtml(sb.toString()))
                    .setIcon(R.drawable.ic_menu_info)
                    .setTitle(getString(R.string.txt_privacy_title))
                    .setPositiveButton(getString(R.string.txt_allow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String PREFS_NAME = context.getPackageName() + "_preferences";
                            SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                            prefs.putBoolean("FIRST_RUN", true);
                            // commit writes synchronously, so the flag is stored before the
                            // permission request starts.
                            prefs.commit();

                            checkPermission();
                            // Nothing was left to request: no permission dialog resumes this
                            // activity, so the splash starts here.
                            if (bchkedPermit)
                                newsplashdisappear();
                        }
                    })
                    .setNegativeButton(getString(R.string.txt_deny), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deny shows the home screen and then ends the process with
                            // System.exit(0); FIRST_RUN stays false, so the notice appears again
                            // on the next launch.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            System.exit(0);
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        }
        else
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                if (bchkedPermit == false)
                {
                    bchkedPermit = true;
                }
            }
            // The notice was accepted earlier, so only the permission check remains.
            checkPermission();
        }
    }
	
	/**
	 * Acts only on Android 13+: it gathers the permissions not yet granted and requests them with
	 * code 100, or sets bchkedPermit when none are missing.
	 */
	private void checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				if (bchkedPermit == false)
				{					
					newsplashdisappear();
					bchkedPermit = true;					
				}
	
				return;
			}
			boolean bNotificationPermitFlag = false;	
			String permissions[] = {
					Manifest.permission.POST_NOTIFICATIONS,
			};
			// count only the permissions still denied in this check
			noPermitCnt = 0;
			// Each permission that is not granted adds one to the count if it matches one of the
			// listed names; with POST_NOTIFICATIONS as the only array entry, noPermitCnt ends at 0
			// or 1.
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
	
	
					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						noPermitCnt++;
					}
	
					if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
						noPermitCnt++;
					}
	
					if (permission.equals(Manifest.permission.CAMERA)) {
						noPermitCnt++;
					}
	
					if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
						noPermitCnt++;
					}
	
					if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						noPermitCnt++;
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
					{
						if (permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
							noPermitCnt++;
							bNotificationPermitFlag = true;
						}
					}
				}
			}
	
			// Example: notifications denied gives noPermitCnt 1 and perm {POST_NOTIFICATIONS}, and
			// the answer arrives in onRequestPermissionsResult.
			if (noPermitCnt > 0) {
				perm = new String[noPermitCnt];
	
				for (int i = 0; i < noPermitCnt; i++) {
	
					// The flag is cleared after use, so the notification permission fills one slot
					// only.
					if (bNotificationPermitFlag == true) {
						perm[i] = Manifest.permission.POST_NOTIFICATIONS;
						bNotificationPermitFlag = false;
					}
				}
				requestPermissions(perm, MY_PERMISSION_REQUEST_ALL);
			}
			else {
				// Nothing to request, so the check is marked done and the next onResume (or the
				// Allow button) moves on.
				bchkedPermit = true;
			}
		}
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // bchkedPermit becomes true only if each of the first noPermitCnt results is granted; a
        // result array shorter than that, such as an empty one from an interrupted request, counts
        // as a denial.
        if (requestCode == MY_PERMISSION_REQUEST_ALL)
        {
            if (noPermitCnt > 0)
            {
                bchkedPermit = true;
                for (int i = 0; i < noPermitCnt; i ++)
                {
                    if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                    {
                        bchkedPermit = false;
                        break;
                    }
                }
            }
        }

        // Also reached with another request code, in which case the flag keeps its earlier value.
        if (bchkedPermit == false)
        {
            Log.e(DEBUG_TAG, "Permission always deny");
            showMissingPermissionDialog();
        }
    }
	
	
	 /**
	  * Quit finishes the activity; Settings opens this app's details page, and the return lands in
	  * onActivityResult, which checks again.
	  */
	 private void showMissingPermissionDialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDlgStyle);
	        builder.setTitle(R.string.str_Title);
	        builder.setMessage(R.string.str_permit_need);

	        builder.setNegativeButton(R.string.str_quit, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                finish();
	            }
	        });

	        builder.setPositiveButton(R.string.str_setting, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                startAppSettings();
	            }
	        });

	        builder.show();
	    }

	    // 권한 설정 화면으로 직접 이동한다.
	    private void startAppSettings() {
	        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        // The "package:" scheme plus this package name selects this app's details page.
	        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
	        startActivityForResult(intent, 0);
	    }
	

	/**
	 * Posts finishMainActivity after 1000 ms, or after 300 ms when a notification started the app;
	 * new Handler() here uses the main thread's looper, so the routing runs on the UI thread.
	 */
	private void newsplashdisappear(){

		long nTime = 1000;
		if (AppMain.getInstance().isStartByNoti()) {
			nTime = 300;
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishMainActivity();
			}
		}, nTime);

	}
	
	/**
	 * A notification launch opens the viewer, with viewType 1 and cleared task flags unless the
	 * event is thermal, face or gate; otherwise Back pressed during the splash only closes, a
	 * saved non-empty "domain" opens the viewer, and anything else opens settings.
	 */
	public void finishMainActivity() {
		if (AppMain.getInstance().isStartByNoti()) {

			if (AppMain.getInstance().getNotiEventType() == nEventType.eMF_EVNT_THERMAL
			|| AppMain.getInstance().getNotiEventType() == nEventType.eMF_EVNT_FACE
			|| AppMain.getInstance().getNotiEventType() == nEventType.eMF_EVNT_HIK_GATE)
			{
				Intent intent = new Intent(getApplicationContext(), Act_blank_Viewer.class);
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(getApplicationContext(), Act_blank_Viewer.class);
				intent.putExtra("viewType", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Cleared only in this branch, so for the thermal, face and gate types AppMain
				// keeps the notification-start flag set.
				AppMain.getInstance().setStartByNotification(false);
			}
		} else {
			if (backfinish) {
				this.finish();
				backfinish = false;

			} else if (!pref.getString("domain", "").equals("")) {
				go_Webview();

			} else {
				go_Url();
			}
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so Back does not close the splash at once; the pending routing sees
		// backfinish and only finishes.
		backfinish = true;
	}

	@Override
	protected void onDestroy() {
		Log.i(DEBUG_TAG, "onDestroy");
		super.onDestroy();
	}



	@Override
	protected void onPause() {
		Log.i(DEBUG_TAG, "onPause");
		super.onPause();
	}

	public void go_Url()
	{
		Intent Setting = new Intent(this ,  Act_Setting.class);
		startActivity(Setting);
		finish();
	}
	
	public void go_Webview()
	{
		Intent webview = new Intent(this ,  Act_blank_Viewer.class);
		startActivity(webview);
		finish();
	}
	
	/**
	 * On any broadcast it records receipt and adds window flags that dismiss the keyguard, turn
	 * the screen on and show over the lock screen.
	 */
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			isMessageRecieved = true;
            Window window = getWindow();            
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			window.clearFlags(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
		}
	}
	
	protected void send_Plate(int index)
	{
	}
	
	
}
