package kr.co.telviren.lib.source;

/**
 * An audio frame from a device (PacketSource_Listener callbacks).
 */
public class AudioPacket {
}
