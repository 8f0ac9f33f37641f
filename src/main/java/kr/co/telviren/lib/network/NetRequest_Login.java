/*
 * Builds the login request: after the shared header it writes the user ID and password, each as a
 * two-byte length plus bytes, then a one-byte OEM code. When mPacketID is changed from the
 * constructor's value to 0x0AA00004, each credential is replaced by the lowercase hex text of its
 * SHA-256 digest. getLength and setPacket repeat the same branch and hashing so that the length
 * matches what is written. The static helpers convert between bytes and hex.
 */
package kr.co.telviren.lib.network;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kr.co.telviren.lib.util.NetworkUtil;

public class NetRequest_Login extends NetHdr_Packet {
	static public final String DEBUG_TAG = "[FOCUS]";
	
	
	public boolean bEnc = true;
	public String userID;
	public String userPW;
	/**
	 * Sent as the last payload byte, after both credentials.
	 */
	public byte oemCode;
	
	public NetRequest_Login() {
		
		mPacketID = 0x0A000001;
		userID = "";
		userPW = "";
		oemCode = 0x01; 
		
	}
	
	
	@Override
	public int getLength() {
		int nsize = super.getLength();
		
		// In hashed mode each credential adds 2 + 64 bytes, since a 32-byte SHA-256 digest becomes
		// 64 hex characters.
		if( mPacketID == 0x0AA00004 ) {
			byte [] szSrc = null;
			byte [] szDest = new byte[64];
			MessageDigest sh;
			try {
				sh = MessageDigest.getInstance("SHA-256");
				try {
					szSrc = sh.digest(userID.getBytes("US-ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					szDest = getHexString(szSrc);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					String sz = new String(szDest, "ASCII");
					Log.i(DEBUG_TAG, sz);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				nsize = nsize
				+ 2 			// [string length]
				+ szDest.length	// [string]
				;
				
				try {
					szSrc = sh.digest(userPW.getBytes("US-ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					szDest = getHexString(szSrc);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				nsize = nsize
						+ 2 						// [string length]
						+ szDest.length;	// [string]
				
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return nsize;
			}
		} else {
			// In plain mode the lengths come from String.length(): for example, ID "admin" and
			// password "1234" add 2+5+2+4 = 13 bytes, plus 1 for the OEM code.
			nsize = nsize
					+ 2 					// [string length]
					+ userID.length() 		// [string]
					+ 2						// [string length]
					+ userPW.length()		// [string]
			;
		}
		return nsize + 1; // 1 = oemcode
	}

	/**
	 * Lowercase hex digits, indexed by a nibble value from 0 to 15.
	 */
	final static byte HEX_CHAR_TABLE[] = {
		(byte) '0', (byte) '1', (byte) '2', (byte) '3',
        (byte) '4', (byte) '5', (byte) '6', (byte) '7',
        (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
        (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
    };    

	/**
	 * Writes two ASCII hex characters per byte, high nibble first; masking with 0xFF keeps
	 * negative bytes in range, so (byte)0xAB becomes 'a','b'.
	 */
	public static byte[] getHexString(byte[] raw) throws UnsupportedEncodingException
    {
		byte[] hex = new byte[2 * raw.length];
        int index = 0;

        for (byte b : raw) {    
            int v = b & 0xFF;         
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];    
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];    
        }    

        return hex;
    }	
	
	
	@Override
	public int setPacket(byte[] data, int start) {
		mAppedDataLen = getLength() - super.getLength();
		
		int pos = super.setPacket(data, start);
		
		// Must take the same branch as getLength. The one MessageDigest is reused for the password
		// because digest() resets it after each call.
		if( mPacketID == 0x0AA00004 ) {
			byte [] szSrc = null;
			byte [] szDest = new byte[64];
			MessageDigest sh;
			try {
				sh = MessageDigest.getInstance("SHA-256");
				try {
					szSrc = sh.digest(userID.getBytes("US-ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					szDest = getHexString(szSrc);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					String sz = new String(szDest, "ASCII");
					Log.i(DEBUG_TAG, sz);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				NetworkUtil.shortToByte(data, pos, (short)szDest.length); pos += 2;
				System.arraycopy(szDest,  0, data, pos, szDest.length);
				pos += szDest.length;
				
				try {
					szSrc = sh.digest(userPW.getBytes("US-ASCII"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					szDest = getHexString(szSrc);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				NetworkUtil.shortToByte(data, pos, (short)szDest.length); pos += 2;
				System.arraycopy(szDest,  0, data, pos, szDest.length);
				pos += szDest.length;

				
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		} else {
			NetworkUtil.shortToByte(data, pos, (short)userID.length()); pos += 2;
			NetworkUtil.stringToByte(data, pos, userID); pos += userID.length();
			
			NetworkUtil.shortToByte(data, pos, (short)userPW.length());	pos += 2;
			NetworkUtil.stringToByte(data, pos, userPW); pos += userPW.length();
		}
		
		// Written after either credential form, so the OEM code always closes the payload.
		data[pos++] = this.oemCode;
				
		return pos;
	}
	
	/**
	 * Parses pairs of hex digits into bytes, so "0aff" gives {0x0A, (byte)0xFF}. A trailing odd
	 * digit is dropped because the size is length/2, and null or empty input returns null.
	 */
	public static byte[] hexToByteArray(String hex) {  
	    if (hex == null || hex.length() == 0) {  
	        return null;  
	    }  
	    byte[] ba = new byte[hex.length() / 2];  
	    for (int i = 0; i < ba.length; i++) {  
	        ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);  
	    }  
	    return ba;  
	}
	
	
	/**
	 * Prefixes "0" and keeps the last two characters so that each byte yields exactly two digits:
	 * 0x05 gives "05" and 0xAB gives "ab". Null or empty input returns null.
	 */
	public static String byteArrayToHex(byte[] ba) {  
	    if (ba == null || ba.length == 0) {  
	        return null;  
	    }  	  
	    StringBuffer sb = new StringBuffer(ba.length * 2);  
	    String hexNumber;  
	    for (int x = 0; x < ba.length; x++) {  
	        hexNumber = "0" + Integer.toHexString(0xff & ba[x]);  	  
	        sb.append(hexNumber.substring(hexNumber.length() - 2));  
	    }  
	    return sb.toString();  
	}
}
