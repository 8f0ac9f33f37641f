package kr.co.telviren.lib.source;

/**
 * A POS (point of sale) text from a device (PacketSource_Listener callbacks).
 */
public class POSPacket {
}
