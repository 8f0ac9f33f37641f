package kr.co.telviren.lib.source;

/**
 * A thermal image frame from a device (PacketSource_Listener callbacks).
 */
public class ThermalPacket {
}
