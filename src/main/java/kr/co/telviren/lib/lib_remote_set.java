package kr.co.telviren.lib;

/**
 * Remote setup answer of a device (PacketSource_Listener.recvRemoteSet).
 */
public class lib_remote_set {
}
