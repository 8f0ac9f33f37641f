package kr.co.telviren.lib.source;

/**
 * A video frame from a device (PacketSource_Listener callbacks).
 */
public class VideoPacket {
}
