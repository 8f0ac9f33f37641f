/*
 * Keeps a list of device records. Count, add and clear each lock on the list itself, so other code
 * that also synchronizes on DeviceList sees them one at a time. Init does nothing.
 */
package kr.co.telviren.lib;

import java.util.ArrayList;

/**
 * In-memory mirror of DBManager's device table, filled by readDB.
 */
public class lib_DeviceList {
	public static final String DEBUG_TAG = "lib_DeviceList";
	public ArrayList<lib_DeviceInfo> DeviceList = new ArrayList<lib_DeviceInfo>();

	public void Init() throws NullPointerException {
	}

	public int getCount() throws ArrayIndexOutOfBoundsException, NullPointerException {
		synchronized (DeviceList) {
			return DeviceList.size();
		}
	}

	public void Add(lib_DeviceInfo item) throws ArrayIndexOutOfBoundsException, NullPointerException {
		synchronized (DeviceList) {
			DeviceList.add(item);
		}
	}

	public void DeleteAll() throws ArrayIndexOutOfBoundsException, NullPointerException {
		synchronized (DeviceList) {
			DeviceList.clear();
		}
	}
}
