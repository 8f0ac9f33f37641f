package kr.co.telviren.lib;

import android.app.Activity;

/**
 * Base Activity of the app's screens (Act_Setting, Act_blank_Viewer).
 */
public class ParentActivity extends Activity {
}
