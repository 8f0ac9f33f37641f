package kr.co.telviren.lib;

/**
 * One item of an extended event log answer (PacketSource_Listener.recvEventLog_Ex).
 */
public class lib_EventItem_Ex {
}
