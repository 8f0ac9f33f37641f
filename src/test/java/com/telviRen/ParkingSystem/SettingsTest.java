package com.telviRen.ParkingSystem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;
import kr.co.telviren.lib.Act_View.Act_Setting;
import kr.co.telviren.lib.Act_View.Act_blank_Viewer;
import kr.co.telviren.lib.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3: the settings screen saves address, ports and domain, then opens the viewer. */
public class SettingsTest extends AppTestBase {

  private Act_Setting open() {
    return Robolectric.buildActivity(Act_Setting.class).setup().get();
  }

  private static void type(Act_Setting a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  @Test public void saveStoresPrefsAndOpensViewer() {
    pref().edit().putString("domain", "http://lot-a.parking-dns.example:9080").commit();
    Act_Setting a = open();
    assertEquals("9080", ((EditText) a.findViewById(R.id.webport)).getText().toString());
    assertEquals("1.1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
    type(a, R.id.edit_url, "Central Parking A");
    type(a, R.id.webport, "8080");
    type(a, R.id.videoport, "9011");
    a.findViewById(R.id.save).performClick();
    idleFor(100);
    assertEquals("http://lot-a.parking-dns.example:8080", pref().getString("domain", ""));
    assertEquals("Central Parking A", pref().getString("comment", ""));
    assertEquals(8080, pref().getInt("webPort", 0));
    assertEquals(9011, pref().getInt("videoPort", 0));
    assertEquals(Act_blank_Viewer.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    assertTrue(a.isFinishing());
  }

  @Test public void emptyFieldsGiveTheirToastAndSaveNothing() {
    Act_Setting a = open();
    String[][] cases = {{"", "9080", "9010", "주소를 입력해주세요"}, {"lot", "", "9010", "웹포트를 입력해주세요"}, {"lot", "9080", "", "포트를 입력해주세요"}};
    for (String[] c : cases) {
      type(a, R.id.edit_url, c[0]);
      type(a, R.id.webport, c[1]);
      type(a, R.id.videoport, c[2]);
      a.findViewById(R.id.save).performClick();
      assertEquals(c[3], lastToast());
    }
    assertFalse(pref().contains("domain"));
    assertNull(shadowOf(a).getNextStartedActivity());
  }
}
