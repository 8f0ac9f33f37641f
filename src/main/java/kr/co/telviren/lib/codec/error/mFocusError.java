package kr.co.telviren.lib.codec.error;

/**
 * Error of the device link. AppMain.recvError turns the code into its message.
 */
public class mFocusError {
	public static final int CONN_FAIL = 1;
	public static final int NETWORK_ERROR = 2;
	public static final int CONN_REFUSE = 3;
	public static final int LOGIN_USER_ID = 4;
	public static final int LOGIN_USER_PWD = 5;
	public static final int NO_PERMISSION = 6;

	public int code;

	public mFocusError(int code) {
		this.code = code;
	}
}
