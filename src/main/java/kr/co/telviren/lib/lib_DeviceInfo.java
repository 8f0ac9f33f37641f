/*
 * Holds one site's connection settings, matching the DBManager columns, plus per-channel flags,
 * titles and menu permission flags. The per-channel arrays stay null until SetMaxCam sizes and
 * fills them. clone is a shallow Object.clone, so a copy shares these arrays with the original.
 */
package kr.co.telviren.lib;

public class lib_DeviceInfo implements Cloneable{
	public static final int MAX_CH = 16;
	
	public boolean[] cameraExist = null;
	public boolean[] lockPermit = null;
	public boolean[] ptzExist = null;
	public boolean[] recording = null;
	public String[] mCamTitle = null;
	public int id = -1;
	
	public String siteName = "";
	public String siteIP = "";
	public int sitePort = 0;
	public String userID = "";
	public String userPW = "";
	public int webPort = 0;
	public int p2pType = 1;
	public int chMax = MAX_CH;
	
	public int favorite;
	
	public boolean supportTwoWayAudio = false;
	public int twowayCodecType = -1;
	
	public boolean mbVODMultiSync = false;
	public String device_model_name = "";
	
	public boolean menuQuickSetup;
	public boolean menuDevice;
	public boolean menuRec;
	public boolean menuSystem;
	public boolean menuNetwork;
	public boolean menuBackup;
	
	public boolean playback;
	public boolean backup;
	public boolean shutdown;
	public boolean search;
	public boolean PTZ;
	
	public int ptzMask = 0;
	
	/**
	 * Reuses an array only if its length already equals count, but always resets the contents.
	 * SetMaxCam(4) yields four cameras marked present and recording, unlocked and without PTZ,
	 * titled "CH 0" to "CH 3". A negative count throws NegativeArraySizeException.
	 */
	public void SetMaxCam(int count){
		chMax = count;
		
		if( cameraExist == null || cameraExist.length != chMax ){
			cameraExist = new boolean[chMax];
		}
		
		if( lockPermit == null || lockPermit.length != chMax ){
			lockPermit = new boolean[chMax];
		}
		
		if( ptzExist == null || ptzExist.length != chMax ){
			ptzExist = new boolean[chMax];
		}
		
		if( recording == null || recording.length != chMax ){
			recording = new boolean[chMax];
		}
		
    	if( mCamTitle == null || mCamTitle.length != chMax ){
    		mCamTitle = new String[chMax];
    	}
    	
    	for(int i=0;i<chMax;i++){
    		cameraExist[i] = true;
    		lockPermit[i] = false;
    		ptzExist[i] = false;
    		recording[i] = true;
    		mCamTitle[i] = "CH "+i;
    	}
	}

	@Override
	public lib_DeviceInfo clone(){
		try {
			return (lib_DeviceInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
