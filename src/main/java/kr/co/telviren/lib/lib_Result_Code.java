package kr.co.telviren.lib;

/**
 * Result codes that the screens hand back with setResult.
 */
public class lib_Result_Code {
	public static final int Act_Fin = 1000;
	public static final int Act_User_Fin = 1001;
}
