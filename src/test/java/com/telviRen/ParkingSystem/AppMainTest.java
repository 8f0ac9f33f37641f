/*
 * Each test drives the app object from AppTestBase directly, without screens; the notice test
 * needs a WebStandIn listening on port 80 while it runs.
 */
package com.telviRen.ParkingSystem;

import static org.junit.Assert.*;

import kr.co.telviren.lib.Act_View.AES;
import kr.co.telviren.lib.lib_DeviceInfo;
import kr.co.telviren.lib.rt_Evnt_Item;
import org.junit.Test;
import standin.WebStandIn;

/** AppMain's device list with its encrypted export, and the newest notice. */
public class AppMainTest extends AppTestBase {

  @Test public void deviceListChecksLookupsExportAndDeleteAll() throws Exception {
    app.setExternalDeivceInfo("Lot A", "lot-a.parking-dns.example", "9010", "admin", "pw1");
    app.setExternalDeivceInfo("Lot B", "lot-b.parking-dns.example", "9011", "admin", "pw2");
    int idA = app.getDVRID_by_Addr("lot-a.parking-dns.example");
    int idB = app.getDVRID_by_Addr_Port("lot-b.parking-dns.example", 9011);
    assertTrue(idA > 0 && idB > 0 && idA != idB);
    // Lookup by address and port needs both to match; the right host with the other device's port
    // gives -1.
    assertEquals(-1, app.getDVRID_by_Addr_Port("lot-b.parking-dns.example", 9010));
    assertEquals(-1, app.getDVRID_by_Addr("lot-c.parking-dns.example"));
    assertTrue(app.checkExistDeviceName("Lot A", idB));
    // checkExistDeviceName skips the device whose id is passed, so keeping its own name isn't a
    // clash.
    assertFalse("a device keeps its own name", app.checkExistDeviceName("Lot A", idA));
    assertTrue(app.checkExistDeviceIPPORT("lot-a.parking-dns.example", 9010));
    assertFalse(app.checkExistDeviceIPPORT("lot-a.parking-dns.example", 9011));

    String export = app.sumDVRListString();
    assertFalse(export.contains("Lot A"));
    // Decrypting the export with the data key yields one line per device; a line's fields are
    // separated by @:@, and each field needs the field key.
    String[] lines = AES.decByKey("tvDvrListData#02", export).split("\n");
    assertEquals(2, lines.length);
    String[] fields = lines[1].split("@:@");
    // The first five fields are the values given to setExternalDeivceInfo, in order.
    String[] expected = {"Lot B", "lot-b.parking-dns.example", "9011", "admin", "pw2", "9010", "0", "0"};
    assertEquals(expected.length, fields.length);
    for (int i = 0; i < fields.length; i++)
      assertEquals(expected[i], AES.decByKey("tvDvrFieldKey#01", fields[i]));

    app.deleteAllDB();
    assertEquals(0, app.db.lib_DeviceList.getCount());
    // With no devices the export is empty text, not the encryption of empty text.
    assertEquals("", app.sumDVRListString());
  }

  @Test public void pushEventStoreKeepsEveryMessageAndTheSenderWithoutPassword() {
    app.openRTEventDB();
    app.rtevent_db.add(20261217, 101112, 1, "LPR", "lot-a", "12가3456", "정기권", "Kim", "user1");
    rt_Evnt_Item stored = app.rtevent_db.mList.getPush_By_Pos(0);
    assertEquals("Kim", stored.e_msg3);
    assertEquals("user1", stored.e_msg4);

    lib_DeviceInfo sender = new lib_DeviceInfo();
    sender.siteIP = "lot-a.parking-dns.example";
    sender.userID = "admin";
    // After the round trip through deviceInfoTostr and strTodeviceinfo, the user id survives and
    // the password is expected to be empty.
    stored.strTodeviceinfo(stored.deviceInfoTostr(sender));
    assertEquals("admin", stored.m_device.userID);
    assertEquals("", stored.m_device.userPW);
  }

  @Test public void checkLastNoticeReadsNewestIdAndTitle() throws Exception {
    WebStandIn web = new WebStandIn(80);
    try {
      assertEquals(2, app.checkLastNotice());
      assertEquals("주차 요금 변경 안내", app.getLastNotice());
    } finally {
      web.stop();
    }
  }
}
