/*
 * Stand-in for the P2P relay SDK (FNRelayServer), which can't be had here. The real SDK opens a
 * local port that tunnels to the device with the given P2P id; this one returns the loopback port
 * that the setting (system property) "fnrelay.<id>" names, where the device stand-in answers for
 * that id, or 0 when none is set.
 */
package com.fnsys.mprms.lib;

public class FNRelayServer {

	public interface NxRelayCallback {
		void onRelayEvent(int event, int arg1, int arg2);
	}

	public int mId = 0;

	public static void InitP2PAgent(int threads) {
	}

	public static void DeinitP2PAgent() {
	}

	public void setRelayCallback(NxRelayCallback callback) {
	}

	/** Relay to a device that is reached directly. */
	public int startService2(int id, String devID, int timeout, boolean tcpOnly, int option) {
		return startService(id, devID, timeout);
	}

	/** Relay to a device behind the relay server. */
	public int startService(int id, String devID, int timeout) {
		return Integer.getInteger("fnrelay." + devID, 0);
	}

	public void stopService(int id) {
	}
}
