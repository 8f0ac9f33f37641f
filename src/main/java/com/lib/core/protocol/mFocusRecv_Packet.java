/*
 * Decodes packets received for up to 64 channels into per-channel header state and into video,
 * audio, POS or meta items. Byte 0 of each packet picks the channel and byte 1 picks the kind of
 * packet. A video-header packet is a run of tagged objects, and each object is parsed into that
 * channel's slot. A data-unit packet is decoded against the FPO, VSPO and ASPO values those
 * objects left behind, so a channel's header packet must be parsed before its data units. Results
 * are left in the public newRecv* fields for the caller to read after parsePacket returns.
 * BlowFish keys are kept both in native state and in per-channel BlowFish1 handles.
 */
package com.lib.core.protocol;

import com.lib.core.encrypt.BlowFish1;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import kr.co.telviren.lib.network.NetHdr_Packet;
import kr.co.telviren.lib.network.mFocusPacketItem;
import kr.co.telviren.lib.network.mFocusPacketItemHdr_ASPO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_DO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_EIPO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_FATH;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_FPO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_GHO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_IFIPO;
import kr.co.telviren.lib.network.mFocusPacketItem_Hdr_VSPO;
import kr.co.telviren.lib.util.NetworkUtil;

/**
 * Holds all per-channel parse state, so one instance follows one stream of packets. parsePacket
 * writes shared fields without locking, so calls are expected one at a time.
 */
public class mFocusRecv_Packet extends NetHdr_Packet{
	/**
	 * Bounds ch_no and sizes every per-channel array; a channel byte outside 0..63 causes the
	 * packet to be ignored.
	 */
	public static final int	CH_MAX	= 64;
	public static final int	RECV_BUFF_LIMIT	 = 20;

	/**
	 * Values of packet byte 1: 0 means a run of header objects and 1 means a single data unit.
	 */
	public static final int DATA_TYPE_VIDEOHEADER = 0;
	public static final int DATA_TYPE_DATAUNIT = 1;

	/**
	 * Stamped into output items as m_DataUnitType; the POS and META values are also compared
	 * directly against a data unit's stream number.
	 */
	public static final int PACKET_TYPE_VIDEO = 0;
	public static final int PACKET_TYPE_AUDIO = 1;
	public static final int PACKET_TYPE_POS = 2;
	public static final int PACKET_TYPE_META = 9;

	/**
	 * Audio codec ids assigned from the ASPO class id; G.711 covers both companding laws, which
	 * are told apart by mSubType.
	 */
	public static final int CODEC_TYPE_G723 = 0;
	public static final int CODEC_TYPE_ADPCM = 1;
	public static final int CODEC_TYPE_TW_ADPCM = 2;
	public static final int CODEC_TYPE_G_711 = 3;
	public static final int CODEC_TYPE_HI_ADPCM = 4;
	public static final int CODEC_TYPE_UNKNOWN = 5;

	/**
	 * Video codec ids; parsing picks H265 only for the two H265 class ids and H264 for every other
	 * class id.
	 */
	public static final int V_CODEC_TYPE_H264 = 0;
	public static final int V_CODEC_TYPE_H265 = 1;

	/**
	 * Values of the FPO byEncriptMode byte; only E_NONE, E_BlowFish1 and the E_STDBF8..E_STDBF160
	 * range (17..20, tested as a range) change how a video unit is handled.
	 */
	public static final int E_NONE = 0;
	public static final int E_XOR_STRING = 1;
	public static final int E_XOR_DWORD = 2;
	public static final int E_BLOWFISH = 4;
	public static final int E_USER_PWD_NOT_SAVE = 8;
	public static final int E_BlowFish1 = 16;
	public static final int E_STDBF8 = 17;
	public static final int E_STDBF16 = 18;
	public static final int E_STDBF32 = 19;
	public static final int E_STDBF160 = 20;
	public static final int E_USER_PWD = 128;

	// Codec class ids
	public static final byte[] gCLSID_TW_ADPCM = {-100, 87, 76, 64, 43, 12, -54, 64, -97, 99, -17, -83, 108, 14, -51,
			-109};
	public static final byte[] gCLSID_G723 = {-71, 27, 110, -43, 58, -20, 56, 73, -94, -106, -56, -95, 13, 118, -58, 28};
	public static final byte[] gCLSID_G711_aLAW = {28, 60, 72, -6, -29, -29, -110, 66, -111, 118, 54, 17, 101, 43, 31,
			37};
	public static final byte[] gCLSID_G711_uLAW = {61, -78, -91, -47, 121, 23, -14, 78, -94, -4, 82, 97, -50, -70, -113,
			105};
	public static final byte[] gCLSID_HI_ADPCM = {-75, -25, -89, 10, 92, -74, 43, 72, -101, 88, -99, -49, -50, 50, 34,
			70};
	public static final byte[] gCLSID_V_HI_H264 = {72, 15, 87, 107, 92, 5, 74, -64, -84, 47, 23, -65, -88, 2, -113,
			-117};
	public static final byte[] gCLSID_V_TW_H264 = {55, -64, 27, -81, 108, -92, -63, 78, -100, 0, 30, -29, 20, -49, -106,
			98};
	public static final byte[] gCLSID_V_IP_H264 = {31, 74, -89, -5, 2, -72, 108, 70, -93, -94, 95, 127, -52, 98, -58,
			13};
	public static final byte[] gCLSID_V_IP_H265 = {34, 47, -96, 73, -79, 103, 6, 64, -126, -119, 26, -51, -1, -80, 102,
			44};
	public static final byte[] gCLSID_V_HI_H265 = {-126, -88, 95, -61, 50, -37, -96, 68, -121, 14, -21, -59, -118, -86,
			-87, 89};

	/**
	 * Taken from byte 0 of the latest packet; it indexes every per-channel array during that
	 * parse.
	 */
	public int ch_no = 0;
	public int data_type = 0;

	/**
	 * Outputs of the last parse. Each is replaced only when a packet of its kind yields an item,
	 * and video and audio are set to null when a unit is rejected, so the caller should read the
	 * one that matches the packet just parsed.
	 */
	public DataItem_Audio_Recv newRecvAItem;
	public DataItem_Video_Recv newRecvItem;
	public DataItem_Meta_Recv newRecvMetaItem;
	public DataItem_POS_Recv newRecvPOSItem;

	/**
	 * Single GHO object shared by all channels, unlike the arrays below, which hold one header
	 * object per channel.
	 */
	public mFocusPacketItem_Hdr_GHO m_GHO = null;
	public mFocusPacketItem_Hdr_FPO[] m_FPO = null;
	public mFocusPacketItem_Hdr_VSPO[] m_VSPO = null;
	public mFocusPacketItemHdr_ASPO[] m_ASPO = null;
	public mFocusPacketItem_Hdr_IFIPO[] m_IFIPO = null;
	public mFocusPacketItem_Hdr_EIPO[] m_EIPO = null;
	public mFocusPacketItem_Hdr_DO[] m_DO = null;
	public mFocusPacketItem_Hdr_FATH[] m_Fath = null;
	public mFocusPacketItem[] m_DataUnit = null;
	/**
	 * Per channel, false until an intra frame arrives; while it is false video units are dropped,
	 * and each GHO object resets it.
	 */
	public boolean[] m_bFirstIntraCheck = null;
	/**
	 * Its create() hands out one handle per channel, stored in m_BlowFish1_id and used for the
	 * E_STDBF* modes.
	 */
	public BlowFish1 m_BlowFish1 = new BlowFish1();
	public long[] m_BlowFish1_id = null;
	/**
	 * Per-channel flag raised when an E_STDBF* key's hex text equals the literal checked in the
	 * FPO branch.
	 */
	public boolean[] _bExcept = null;

	static {
		System.out.println("System Load Library jni_BlowFish");
		// Runs when the class is first initialised, before the constructor or any native lib_*
		// method can run.
		System.loadLibrary("jni_BlowFish");
	}

	/**
	 * Fills every per-channel slot up front so parsePacket can index by ch_no without null checks.
	 * It gives each channel its own BlowFish1 handle, then initialises the native BlowFish state.
	 */
	public mFocusRecv_Packet() {
		m_GHO = new mFocusPacketItem_Hdr_GHO();
		m_FPO = new mFocusPacketItem_Hdr_FPO[CH_MAX];
		m_VSPO = new mFocusPacketItem_Hdr_VSPO[CH_MAX];
		m_ASPO = new mFocusPacketItemHdr_ASPO[CH_MAX];
		m_IFIPO = new mFocusPacketItem_Hdr_IFIPO[CH_MAX];
		m_EIPO = new mFocusPacketItem_Hdr_EIPO[CH_MAX];
		m_DO = new mFocusPacketItem_Hdr_DO[CH_MAX];
		m_DataUnit = new mFocusPacketItem[CH_MAX];
		m_bFirstIntraCheck = new boolean[CH_MAX];
		m_Fath = new mFocusPacketItem_Hdr_FATH[CH_MAX];
		m_BlowFish1_id = new long[CH_MAX];
		_bExcept = new boolean[CH_MAX];
		for (int i = 0; i < CH_MAX; i++) {
			m_FPO[i] = new mFocusPacketItem_Hdr_FPO();
			m_VSPO[i] = new mFocusPacketItem_Hdr_VSPO();
			m_ASPO[i] = new mFocusPacketItemHdr_ASPO();
			m_IFIPO[i] = new mFocusPacketItem_Hdr_IFIPO();
			m_EIPO[i] = new mFocusPacketItem_Hdr_EIPO();
			m_DO[i] = new mFocusPacketItem_Hdr_DO();
			m_Fath[i] = new mFocusPacketItem_Hdr_FATH();
			m_DataUnit[i] = new mFocusPacketItem();
			m_bFirstIntraCheck[i] = false;
			m_BlowFish1_id[i] = m_BlowFish1.create();
			_bExcept[i] = false;
		}
		// The static block has already loaded the library by this point; the key itself is set
		// later from FPO headers.
		lib_InitBlowFish();
	}

	/**
	 * pData holds the packet and len the number of valid bytes in it; len may be smaller than
	 * pData.length but not larger. Any error ends parsing silently and keeps whatever fields were
	 * already written.
	 */
	public void parsePacket(byte[] pData, int len) {
		// start offset of the current header object
		int preCnt = 0;
		int nPos = 0;

		// Header Check
		if (pData == null || pData.length < 5 || len > pData.length) {
			return;
		}

		// Bytes are signed, so a channel byte of 128 to 255 becomes negative and is rejected by
		// the range check.
		ch_no = pData[0];
		data_type = pData[1];

		if (ch_no < 0 || ch_no >= CH_MAX) {
			return;
		}

		// Decoded with the platform default charset.
		String sTagName = new String(pData, 2, 3);

		// For an STL tag, matched case-insensitively, parsing starts at offset 34; otherwise it
		// starts at offset 2, directly after the channel and type bytes.
		if (sTagName.compareToIgnoreCase("STL") == 0) {
			nPos = 40 - 6;
		} else {
			//Skip TagName
			nPos = 2;
		}

		// Decode End
		if (data_type == DATA_TYPE_VIDEOHEADER) {// m_VideoHeader

			// Each header object begins with a 4-byte ID and a 4-byte length, so at least 8 bytes
			// must remain. An unrecognised ID only moves nPos past the ID, so the loop scans
			// forward 4 bytes at a time until it meets a known ID or the end.
			while (nPos < len) {
				if (!inBounds(nPos, 8, len)) {
					break;
				}
				int nID = NetworkUtil.reverseByteArrayToInt(pData, nPos);

				nPos += 4;
				// GHO consumes only its ID and length and does not jump over a body, so the next
				// object is looked for right after those 8 bytes.
				if (nID == 0xFFFF0000) {
					// ----------------------------------------[[ GHO ]]----------------------------------------
					m_GHO.nGHO_ID = nID;
					// Stream Length
					m_GHO.nGHO_Length = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;

					// m_bFirstIntraCheck 초기화 ( Key Frame 재대기 )
					m_bFirstIntraCheck[ch_no] = false;
				}
				// ----------------------------------------[[ FPO ]]------------------------------------------
				else if (nID == 0xFFF10000) {
					// preCnt is the object start. After the fields are read, nPos jumps to preCnt
					// + nLen whatever was parsed in between; e.g. start 34 with nLen 120 makes the
					// next object begin at 154.
					preCnt = nPos - 4;

					// Clear
					m_FPO[ch_no].release();
					m_FPO[ch_no].nFPO_ID = nID;
					// Stream Length
					m_FPO[ch_no].nLen = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;
					// A non-positive length would stop the jump from making progress, so it ends
					// the loop. The 49 bytes span the fixed fields from the ID through the
					// description-length byte when the title is empty.
					if (m_FPO[ch_no].nLen <= 0 || !inBounds(preCnt, 49, len)) {
						break;
					}
					m_FPO[ch_no].byVersion = pData[nPos];
					// version byte and 8 skipped bytes
					nPos += 1 + 8;
					m_FPO[ch_no].stStreamCreateDate = new mFocusPacketItem_Hdr_FPO.StreamDate();
					m_FPO[ch_no].stStreamCreateDate.sGMTBias = NetworkUtil.reverseByteArrayToShort(pData, nPos);
					nPos += 2;
					m_FPO[ch_no].stStreamCreateDate.sYear = NetworkUtil.reverseByteArrayToShort(pData, nPos);
					nPos += 2;
					m_FPO[ch_no].stStreamCreateDate.byMonth = pData[nPos++];

					m_FPO[ch_no].stStreamCreateDate.byDay = pData[nPos++];
					m_FPO[ch_no].stStreamCreateDate.byHour = pData[nPos++];
					m_FPO[ch_no].stStreamCreateDate.byMin = pData[nPos++];
					m_FPO[ch_no].stStreamCreateDate.bySec = pData[nPos++];
					m_FPO[ch_no].stStreamCreateDate.byFlag = pData[nPos++];
					m_FPO[ch_no].stStreamCreateDate.nDSTBias = NetworkUtil.reverseByteArrayToShort(pData, nPos);
					nPos += 2;
					m_FPO[ch_no].byEncriptMode = pData[nPos++];
					m_FPO[ch_no].byEncryptionKey = new byte[4];
					m_FPO[ch_no].byEncryptionKey[0] = pData[nPos++];
					m_FPO[ch_no].byEncryptionKey[1] = pData[nPos++];
					m_FPO[ch_no].byEncryptionKey[2] = pData[nPos++];
					m_FPO[ch_no].byEncryptionKey[3] = pData[nPos++];

					m_FPO[ch_no].nUserPWCRC = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;

					m_FPO[ch_no].nDuration = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;

					m_FPO[ch_no].byStreamCount = pData[nPos++];
					m_FPO[ch_no].bySecurity = pData[nPos++];
					m_FPO[ch_no].sLandID = NetworkUtil.reverseByteArrayToShort(pData, nPos);
					nPos += 2;
					m_FPO[ch_no].byCH = pData[nPos++];
					m_FPO[ch_no].byCHTitleLen = pData[nPos++];

					// start of the title bytes, kept for the UTF-8 re-read
					int nTitlePos = 0;
					// The title length is a signed byte, so lengths over 127 read as negative and
					// the title is skipped. The +1 makes room for the description-length byte that
					// follows the title.
					if (m_FPO[ch_no].byCHTitleLen > 0) {
						if (!inBounds(nPos, m_FPO[ch_no].byCHTitleLen + 1, len)) {
							break;
						}
						nTitlePos = nPos;
						try {
							m_FPO[ch_no].szCHTitle = new String(pData, nPos, m_FPO[ch_no].byCHTitleLen, "EUC-KR");
							nPos += m_FPO[ch_no].byCHTitleLen;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					// Description
					m_FPO[ch_no].byDescrLen = pData[nPos++];

					// The description is decoded only if all its bytes lie inside len. nPos is not
					// advanced past it because the jump below repositions it.
					if (m_FPO[ch_no].byDescrLen > 0 && inBounds(nPos, m_FPO[ch_no].byDescrLen, len)) {
						try {
							m_FPO[ch_no].szDescr = new String(pData, nPos, m_FPO[ch_no].byDescrLen, "EUC-KR");
							System.out.println("+++ CH-TITLE DESC [ " + m_FPO[ch_no].szDescr + " ]");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// LC=UTF8 : re-read the title as UTF-8
						if (m_FPO[ch_no].szDescr.contains("LC=UTF8")) {
							if (m_FPO[ch_no].byCHTitleLen > 0) {
								try {
									m_FPO[ch_no].szCHTitle = new String(pData, nTitlePos, m_FPO[ch_no].byCHTitleLen, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					}
					//  지정 Length
					nPos = preCnt + m_FPO[ch_no].nLen;
					//  Encrypt Mode

					if (m_FPO[ch_no].byEncriptMode == E_BlowFish1) {
						boolean equal = lib_IsEqualSeedKeyBlowFish(m_FPO[ch_no].byEncryptionKey);
						if(equal == false) {
							lib_setSeedkeyBlowFish(m_FPO[ch_no].byEncryptionKey);
						}
					} else if (m_FPO[ch_no].byEncriptMode >= E_STDBF8
							&& m_FPO[ch_no].byEncriptMode <= E_STDBF160) {
						// STDBF modes key this channel's own handle with the 4-byte key and also
						// set the native key.
						m_BlowFish1.setSeedkey(m_BlowFish1_id[ch_no], m_FPO[ch_no].byEncryptionKey.length, m_FPO[ch_no].byEncryptionKey);

						if (NetworkUtil.bytArrayToHex(m_FPO[ch_no].byEncryptionKey).equals("a1b2c3d4")) {
							_bExcept[ch_no] = true;
						}
						lib_setSeedkeyBlowFish(m_FPO[ch_no].byEncryptionKey);
					}
					// ----------------------------------------[[ VSPO ]]------------------------------------------
				} else if (nID == 0xFFF20000) {
					preCnt = nPos - 4;

					// Clear
					m_VSPO[ch_no].release();
					m_VSPO[ch_no].nVSPO_ID = nID;
					// Length
					m_VSPO[ch_no].nLen = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;
					// The 35 bytes span the ID, the length, the 16-byte class id, the fixed video
					// fields and the 2-byte motion-block length.
					if (m_VSPO[ch_no].nLen <= 0 || !inBounds(preCnt, 35, len)) {
						break;
					}
					// byClsVideo
					m_VSPO[ch_no].byClsVideo = new byte[16];
					System.arraycopy(pData, nPos, m_VSPO[ch_no].byClsVideo, 0, 16);
					nPos += 16;

					m_VSPO[ch_no].byStreamNum = pData[nPos++];
					m_VSPO[ch_no].byInterlaceFrame = pData[nPos++];

					m_VSPO[ch_no].nWidth = NetworkUtil.reverseByteArrayToShort(pData, nPos);
					nPos += 2;
					m_VSPO[ch_no].nHeight = NetworkUtil.reverseByteArrayToShort(pData, nPos);
					nPos += 2;
					m_VSPO[ch_no].byIFrameRate = pData[nPos++];

					m_VSPO[ch_no].dynamicParam = new mFocusPacketItem_Hdr_VSPO.DynamicParameter();
					m_VSPO[ch_no].dynamicParam.byQuality = pData[nPos];
					nPos += 1;
					m_VSPO[ch_no].dynamicParam.byMSensitivity = pData[nPos];
					nPos += 1;

					m_VSPO[ch_no].dynamicParam.sMotionBlockLen = NetworkUtil.reverseByteArrayToShort(pData, nPos);
					nPos += 2;
					if (m_VSPO[ch_no].dynamicParam.sMotionBlockLen > 0) {
						// The motion block length may not exceed (width/16)*(height/16); e.g.
						// 352x240 gives 22*15 = 330. The array is sized to that count,
						// sMotionBlockLen bytes are copied into it, and nPos advances by count/8,
						// which is 41 in the example.
						short value = (short) ((m_VSPO[ch_no].nWidth / 16) * (m_VSPO[ch_no].nHeight / 16));
						if (value < m_VSPO[ch_no].dynamicParam.sMotionBlockLen
								|| !inBounds(nPos, m_VSPO[ch_no].dynamicParam.sMotionBlockLen, pData.length)) {
							break;
						}
						m_VSPO[ch_no].dynamicParam.byMotionBlock = new byte[value];
						System.arraycopy(pData, nPos, m_VSPO[ch_no].dynamicParam.byMotionBlock, 0, m_VSPO[ch_no].dynamicParam.sMotionBlockLen);

						nPos += (m_VSPO[ch_no].dynamicParam.byMotionBlock.length / 8);
					}

					// Each length byte is bounds-checked before it is read, since the motion block
					// may have moved nPos.
					if (!inBounds(nPos, 1, len)) {
						break;
					}
					m_VSPO[ch_no].dynamicParam.byCExtensionLen = pData[nPos++];
					if (m_VSPO[ch_no].dynamicParam.byCExtensionLen > 0) {
						if (!inBounds(nPos, m_VSPO[ch_no].dynamicParam.byCExtensionLen, len)) {
							break;
						}
						m_VSPO[ch_no].dynamicParam.byCExtension = new byte[m_VSPO[ch_no].dynamicParam.byCExtensionLen];
						System.arraycopy(pData, nPos, m_VSPO[ch_no].dynamicParam.byCExtension, 0, m_VSPO[ch_no].dynamicParam.byCExtensionLen);

						nPos += m_VSPO[ch_no].dynamicParam.byCExtension.length;
					}

					if (!inBounds(nPos, 1, len)) {
						break;
					}
					// The extension is copied only when it fits, and nPos is not advanced because
					// the jump below follows.
					m_VSPO[ch_no].byExtensionLen = pData[nPos++];
					if (m_VSPO[ch_no].byExtensionLen > 0 && inBounds(nPos, m_VSPO[ch_no].byExtensionLen, len)) {
						m_VSPO[ch_no].byExtension = new byte[m_VSPO[ch_no].byExtensionLen];
						System.arraycopy(pData, nPos, m_VSPO[ch_no].byExtension, 0, m_VSPO[ch_no].byExtension.length);
					}

					//  지정 Length
					nPos = preCnt + m_VSPO[ch_no].nLen;
					// ----------------------------------------[[ ASPO ]]------------------------------------------
				} else if (nID == 0xFFF30000) {
					preCnt = nPos - 4;

					// Clear
					m_ASPO[ch_no].release();
					m_ASPO[ch_no].nASPO_ID = nID;
					// Length
					m_ASPO[ch_no].nLen = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;
					// The 32 bytes span the ID, the length, the 16-byte class id, the fixed audio
					// fields and the extension-length byte.
					if (m_ASPO[ch_no].nLen <= 0 || !inBounds(preCnt, 32, len)) {
						break;
					}
					// byClsAudio
					m_ASPO[ch_no].byClsAudio = new byte[16];
					System.arraycopy(pData, nPos, m_ASPO[ch_no].byClsAudio, 0, 16);
					nPos += 16;

					m_ASPO[ch_no].byStreamNum = pData[nPos++];
					m_ASPO[ch_no].sSampleRate = NetworkUtil.reverseByteArrayToShort(pData, nPos);
					nPos += 2;
					m_ASPO[ch_no].bySampleSize = pData[nPos++];
					m_ASPO[ch_no].byAChannel = pData[nPos++];
					m_ASPO[ch_no].sReserved = NetworkUtil.reverseByteArrayToShort(pData, nPos);
					nPos += 2;

					m_ASPO[ch_no].byExtensionLen = pData[nPos++];
					if (m_ASPO[ch_no].byExtensionLen > 0 && inBounds(nPos, m_ASPO[ch_no].byExtensionLen, len)) {
						m_ASPO[ch_no].byExtension = new byte[m_ASPO[ch_no].byExtensionLen];
						System.arraycopy(pData, nPos, m_ASPO[ch_no].byExtension, 0, m_ASPO[ch_no].byExtension.length);
					}

					//  지정 Length
					nPos = preCnt + m_ASPO[ch_no].nLen;
					// ----------------------------------------[[ IFIPO ]]------------------------------------------
				} else if (nID == 0xFFF40000) {
					preCnt = nPos - 4;

					// Clear
					m_IFIPO[ch_no].release();
					m_IFIPO[ch_no].nIFIPO_ID = nID;
					// Length
					m_IFIPO[ch_no].nLen = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;
					// The 13 bytes are the ID, the length, the 4-byte index offset and the
					// extension-length byte.
					if (m_IFIPO[ch_no].nLen <= 0 || !inBounds(preCnt, 13, len)) {
						break;
					}

					m_IFIPO[ch_no].nIndexOffset = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;

					m_IFIPO[ch_no].byExtensionLen = pData[nPos++];
					if (m_IFIPO[ch_no].byExtensionLen > 0 && inBounds(nPos, m_IFIPO[ch_no].byExtensionLen, len)) {
						m_IFIPO[ch_no].byExtension = new byte[m_IFIPO[ch_no].byExtensionLen];
						System.arraycopy(pData, nPos, m_IFIPO[ch_no].byExtension, 0, m_IFIPO[ch_no].byExtension.length);
					}
					//  지정 Length
					nPos = preCnt + m_IFIPO[ch_no].nLen;
					// ----------------------------------------[[ EIPO ]]------------------------------------------
				} else if (nID == 0xFFF50000) {
					preCnt = nPos - 4;

					// Clear
					m_EIPO[ch_no].release();
					m_EIPO[ch_no].nEIPO_ID = nID;
					// Length
					m_EIPO[ch_no].nLen = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;
					// Same 13-byte layout as IFIPO, with an event offset in place of the index
					// offset.
					if (m_EIPO[ch_no].nLen <= 0 || !inBounds(preCnt, 13, len)) {
						break;
					}

					m_EIPO[ch_no].nEventOffset = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;

					m_EIPO[ch_no].byExtensionLen = pData[nPos++];
					if (m_EIPO[ch_no].byExtensionLen > 0 && inBounds(nPos, m_EIPO[ch_no].byExtensionLen, len)) {
						m_EIPO[ch_no].byExtension = new byte[m_EIPO[ch_no].byExtensionLen];
						System.arraycopy(pData, nPos, m_EIPO[ch_no].byExtension, 0, m_EIPO[ch_no].byExtension.length);
					}
					//  지정 Length
					nPos = preCnt + m_EIPO[ch_no].nLen;
					// ----------------------------------------[[ DO ]]------------------------------------------
				} else if (nID == 0xFFF60000) {
					// DO only records its ID and length and has no jump, so the loop goes on
					// reading right after its length field.
					m_DO[ch_no].nDO_ID = nID;
					// Length
					m_DO[ch_no].nLen = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;
					// ----------------------------------------[[ Fath ]]------------------------------------------
				} else if (nID == 0xFFF80000) {
					// Clear
					m_Fath[ch_no].release();

					m_Fath[ch_no].nFATH_ID = nID;
					// Length
					m_Fath[ch_no].nLen = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					// Here the skip is counted from the length field itself, since nPos was not
					// moved past it; a negative length ends the loop.
					if (m_Fath[ch_no].nLen < 0) {
						break;
					}
					nPos += m_Fath[ch_no].nLen;
				}
			}

			// ----------------------------------------[[ DATA UNIT ]]------------------------------------------
		} else if (data_type == DATA_TYPE_DATAUNIT) {

			// The 10 bytes are the 4-byte length, the flag byte, the 4-byte timestamp and the
			// dynamic-parameter flag byte.
			if (!inBounds(nPos, 10, len)) {
				return;
			}

			m_DataUnit[ch_no].release();

			// Length
			m_DataUnit[ch_no].nLen = NetworkUtil.reverseByteArrayToInt(pData, nPos);
			nPos += 4;

			// Flag byte layout: bit 7 is intra, bit 6 is fragment, bit 5 is odd, and the low 4
			// bits are the stream number. E.g. 0xC1 gives intra 1, fragment 1, odd 0 and stream 1.
			m_DataUnit[ch_no].byIntraFrame = (byte) ((pData[nPos] & 0x80) == 0x80 ? 1 : 0);
			m_DataUnit[ch_no].byFragment = (byte) ((pData[nPos] & 0x40) == 0x40 ? 1 : 0);
			m_DataUnit[ch_no].byOdd = (byte) ((pData[nPos] & 0x20) == 0x20 ? 1 : 0);
			m_DataUnit[ch_no].byStreamNum = (byte) (pData[nPos] & 0x0F);
			nPos++;

			m_DataUnit[ch_no].nTimeStamp = NetworkUtil.reverseByteArrayToInt(pData, nPos);
			nPos += 4;

			if (m_DataUnit[ch_no].byFragment != 0) {
				// The six bytes are the fragment byte, the 4-byte total size and the
				// dynamic-parameter flag byte that follows.
				if (!inBounds(nPos, 6, len)) {
					return;
				}
				// The high nibble is the fragment count and the low nibble the index; e.g. 0x32
				// gives 3 and 2.
				m_DataUnit[ch_no].byNumOfFragment = (byte) ((pData[nPos] & 0xF0) >> 4);
				m_DataUnit[ch_no].byFragmentNum = (byte) (pData[nPos] & 0x0F);
				nPos++;

				m_DataUnit[ch_no].nTotalUnitsSize = NetworkUtil.reverseByteArrayToInt(pData, nPos);
				nPos += 4;
				System.out.println("Fragment Detect " + m_DataUnit[ch_no].byNumOfFragment);
			} else {
				m_DataUnit[ch_no].byNumOfFragment = 0;
				m_DataUnit[ch_no].byFragmentNum = 0;
				m_DataUnit[ch_no].nTotalUnitsSize = 0;
			}

			// Read without its own check because the 10-byte or 6-byte check above already
			// included this byte.
			m_DataUnit[ch_no].byDynamicParamExist = pData[nPos++];
			if (m_DataUnit[ch_no].byDynamicParamExist != 0) {

				System.out.println("Dynamic Param Exist!");
				// The four bytes are quality, sensitivity and the 2-byte motion-block length.
				if (!inBounds(nPos, 4, len)) {
					return;
				}
				m_DataUnit[ch_no].dynamicParam = new mFocusPacketItem.DynamicParameter();

				m_DataUnit[ch_no].dynamicParam.byQuality = pData[nPos];
				nPos += 1;
				m_DataUnit[ch_no].dynamicParam.byMSensitivity = pData[nPos];
				nPos += 1;
				m_DataUnit[ch_no].dynamicParam.sMotionBlockLen = NetworkUtil.reverseByteArrayToShort(pData, nPos);
				nPos += 2;

				System.out.println("m_wMotionBlockLen : " + m_DataUnit[ch_no].dynamicParam.sMotionBlockLen);

				// The length is a signed short, so values above 32767 are negative and no block is
				// copied.
				if (m_DataUnit[ch_no].dynamicParam.sMotionBlockLen > 0) {
					if (!inBounds(nPos, m_DataUnit[ch_no].dynamicParam.sMotionBlockLen, len)) {
						return;
					}
					m_DataUnit[ch_no].dynamicParam.byMotionBlock = new byte[m_DataUnit[ch_no].dynamicParam.sMotionBlockLen];
					System.arraycopy(pData, nPos, m_DataUnit[ch_no].dynamicParam.byMotionBlock, 0, m_DataUnit[ch_no].dynamicParam.sMotionBlockLen);
					nPos += m_DataUnit[ch_no].dynamicParam.sMotionBlockLen;
				}
				if (!inBounds(nPos, 1, len)) {
					return;
				}
				m_DataUnit[ch_no].dynamicParam.byCExtensionLen = pData[nPos++];

				System.out.println("m_byCExtensionLen : " + m_DataUnit[ch_no].dynamicParam.byCExtensionLen);

				if (m_DataUnit[ch_no].dynamicParam.byCExtensionLen > 0) {
					if (!inBounds(nPos, m_DataUnit[ch_no].dynamicParam.byCExtensionLen, len)) {
						return;
					}
					m_DataUnit[ch_no].dynamicParam.byCExtension = new byte[m_DataUnit[ch_no].dynamicParam.byCExtensionLen];
					System.arraycopy(pData, nPos, m_DataUnit[ch_no].dynamicParam.byCExtension, 0, m_DataUnit[ch_no].dynamicParam.byCExtensionLen);
					nPos += m_DataUnit[ch_no].dynamicParam.byCExtensionLen;
				}
			}

			if (!inBounds(nPos, 1, len)) {
				return;
			}
			m_DataUnit[ch_no].byExtensionLen = pData[nPos++];

			if (m_DataUnit[ch_no].byExtensionLen > 0) {
				if (!inBounds(nPos, m_DataUnit[ch_no].byExtensionLen, len)) {
					return;
				}
				m_DataUnit[ch_no].byExtension = new byte[m_DataUnit[ch_no].byExtensionLen];
				System.arraycopy(pData, nPos, m_DataUnit[ch_no].byExtension, 0, m_DataUnit[ch_no].byExtensionLen);
				nPos += m_DataUnit[ch_no].byExtensionLen;
			}

			// Branches are tried in order: the video stream number stored by VSPO, then the audio
			// one from ASPO, then the literal stream numbers 2 (POS) and 9 (META). A unit that
			// matches none of them yields no item.
			if (m_DataUnit[ch_no].byStreamNum == m_VSPO[ch_no].byStreamNum) {
				// The payload is everything left up to len; e.g. len 1000 with nPos 30 gives 970
				// bytes.
				m_DataUnit[ch_no].nDataSize = len - nPos;

				// wait for the first key frame
				if (!m_bFirstIntraCheck[ch_no]) {
					if (m_DataUnit[ch_no].byIntraFrame == 1)
						m_bFirstIntraCheck[ch_no] = true;
				}
				if (m_bFirstIntraCheck[ch_no]) {
					newRecvItem = new DataItem_Video_Recv();
					newRecvItem.m_ch_id = ch_no;
					newRecvItem.m_DataUnitType = PACKET_TYPE_VIDEO;

					byte[] _byClsId = new byte[16];

					System.arraycopy(m_VSPO[ch_no].byClsVideo, 0, _byClsId, 0, 16);
					if (Arrays.equals(gCLSID_V_HI_H265, _byClsId)) {
						newRecvItem.mCodecType = V_CODEC_TYPE_H265;
					} else if (Arrays.equals(gCLSID_V_IP_H265, _byClsId)) {
						newRecvItem.mCodecType = V_CODEC_TYPE_H265;
					} else {
						newRecvItem.mCodecType = V_CODEC_TYPE_H264;
					}

					newRecvItem.m_wd = m_VSPO[ch_no].nWidth;
					newRecvItem.m_ht = m_VSPO[ch_no].nHeight;

					// Packs the FPO creation date as year*10000+month*100+day and the time as
					// hour*10000+minute*100+second; the month, day and time fields are signed
					// bytes.
					newRecvItem.m_Date = m_FPO[ch_no].stStreamCreateDate.sYear * 10000 + m_FPO[ch_no].stStreamCreateDate.byMonth * 100 + m_FPO[ch_no].stStreamCreateDate.byDay;
					newRecvItem.m_Time = m_FPO[ch_no].stStreamCreateDate.byHour * 10000 + m_FPO[ch_no].stStreamCreateDate.byMin * 100 + m_FPO[ch_no].stStreamCreateDate.bySec;
					newRecvItem.m_UnitTime = m_DataUnit[ch_no].nTimeStamp;

					newRecvItem.m_bIntraFrame = (m_DataUnit[ch_no].byIntraFrame == 1 ? true : false);

					// The buffer holds the payload plus 32 zero bytes at its end. This guarantees
					// the start-code test and the 8, 16 and 32-byte decryptions below have enough
					// bytes even for an empty payload.
					newRecvItem.m_Size = m_DataUnit[ch_no].nDataSize + 32;

					newRecvItem.m_pBuff = new byte[newRecvItem.m_Size];
					Arrays.fill(newRecvItem.m_pBuff, (byte) 0);

					if ((newRecvItem.m_Size > 0) && newRecvItem.m_pBuff != null) {
						System.arraycopy(pData, nPos, newRecvItem.m_pBuff, 0, m_DataUnit[ch_no].nDataSize);

						if (m_FPO[ch_no].byEncriptMode == E_NONE) {
							//  No Encrypt
							boolean header_key = false;
							// Unencrypted video must start with the 00 00 00 01 start code;
							// otherwise the item is discarded by setting it to null.
							if (newRecvItem.m_pBuff[0] == 0x00 && newRecvItem.m_pBuff[1] == 0x00) {
								if (newRecvItem.m_pBuff[2] == 0x00) {
									if (newRecvItem.m_pBuff[3] == 0x01) {
										header_key = true;
									}
								}
							}

							if (!header_key) {
								newRecvItem = null;
								System.out.println("======== abnormal_packet ========(1) ");
							}
						} else if (m_FPO[ch_no].byEncriptMode == E_BlowFish1) {
							//  앞쪽 80bytes blowfish decrypt
							if (newRecvItem.m_Size < 80) {
								// m_Size includes the 32 padding bytes, so a 40-byte payload gives
								// an m_Size of 72, which is under 80, and all 72 bytes go to the
								// native decrypt.
								lib_DecryptionBlowFish(newRecvItem.m_pBuff, newRecvItem.m_Size);
							} else {
								lib_DecryptionBlowFish(newRecvItem.m_pBuff, 80);
							}

						} else if (m_FPO[ch_no].byEncriptMode >= E_STDBF8
								&& m_FPO[ch_no].byEncriptMode <= E_STDBF160) {
							//  Standard 8,16,32,160 Bytes  Decode

							byte[] byTempBuff = new byte[0];
							// Only intra frames are decrypted. Depending on the mode, the first 8,
							// 16, 32 or 160 bytes are decrypted into a temporary array through the
							// channel's handle and copied back over the start of the buffer. The
							// 160-byte mode needs a buffer of at least 160 bytes and otherwise
							// leaves it untouched.
							if (newRecvItem.m_bIntraFrame == true) {
								if (m_FPO[ch_no].byEncriptMode == E_STDBF8) {
									byTempBuff = new byte[8];

									m_BlowFish1.decryption(m_BlowFish1_id[ch_no], newRecvItem.m_pBuff, byTempBuff, 8);
									System.arraycopy(byTempBuff, 0, newRecvItem.m_pBuff, 0, 8);
								} else if (m_FPO[ch_no].byEncriptMode == E_STDBF16) {
									byTempBuff = new byte[16];

									m_BlowFish1.decryption(m_BlowFish1_id[ch_no], newRecvItem.m_pBuff, byTempBuff, 16);
									System.arraycopy(byTempBuff, 0, newRecvItem.m_pBuff, 0, 16);
								} else if (m_FPO[ch_no].byEncriptMode == E_STDBF32) {
									byTempBuff = new byte[32];

									m_BlowFish1.decryption(m_BlowFish1_id[ch_no], newRecvItem.m_pBuff, byTempBuff, 32);
									System.arraycopy(byTempBuff, 0, newRecvItem.m_pBuff, 0, 32);
								} else if (m_FPO[ch_no].byEncriptMode == E_STDBF160 && newRecvItem.m_pBuff.length >= 160) {
									byTempBuff = new byte[160];

									m_BlowFish1.decryption(m_BlowFish1_id[ch_no], newRecvItem.m_pBuff, byTempBuff, 160);
									System.arraycopy(byTempBuff, 0, newRecvItem.m_pBuff, 0, 160);
								}
							}
						}
					} else {
						System.out.println("======== Skip Memory Alloc Problem size[ " + newRecvItem.m_Size + " ]");
						newRecvItem = null;
					}
				} else {
					System.out.println("======== p-frame skip ========");
				}
			} else if (m_DataUnit[ch_no].byStreamNum == m_ASPO[ch_no].byStreamNum) {
				m_DataUnit[ch_no].nDataSize = len - nPos;

				newRecvAItem = new DataItem_Audio_Recv();

				newRecvAItem.m_DataUnitType = PACKET_TYPE_AUDIO;

				// mLen carries the ASPO object length, while the payload size goes to mSize.
				newRecvAItem.mLen = m_ASPO[ch_no].nLen;
				newRecvAItem.mCh_no = ch_no;

				newRecvAItem.mSamplingrate = m_ASPO[ch_no].sSampleRate;
				newRecvAItem.mBitrate = m_ASPO[ch_no].bySampleSize;
				newRecvAItem.mAudioChannel = m_ASPO[ch_no].byAChannel;

				byte[] _byClsId = new byte[16];
				System.arraycopy(m_ASPO[ch_no].byClsAudio, 0, _byClsId, 0, 16);
				// Class ids are compared as whole 16-byte arrays. a-law and u-law G.711 share one
				// codec type and differ by mSubType 0 and 1, and an unmatched id gives
				// CODEC_TYPE_UNKNOWN.
				if (Arrays.equals(gCLSID_G723, _byClsId)) {
					newRecvAItem.mCodecType = CODEC_TYPE_G723;
				} else if (Arrays.equals(gCLSID_TW_ADPCM, _byClsId)) {
					newRecvAItem.mCodecType = CODEC_TYPE_TW_ADPCM;
				} else if (Arrays.equals(gCLSID_G711_aLAW, _byClsId)) {
					newRecvAItem.mCodecType = CODEC_TYPE_G_711;
					newRecvAItem.mSubType = 0;
				} else if (Arrays.equals(gCLSID_G711_uLAW, _byClsId)) {
					newRecvAItem.mCodecType = CODEC_TYPE_G_711;
					newRecvAItem.mSubType = 1;
				} else if (Arrays.equals(gCLSID_HI_ADPCM, _byClsId)) {
					newRecvAItem.mCodecType = CODEC_TYPE_HI_ADPCM;
				} else {
					newRecvAItem.mCodecType = CODEC_TYPE_UNKNOWN;
				}

				newRecvAItem.mSize = m_DataUnit[ch_no].nDataSize;
				newRecvAItem.mData = new byte[newRecvAItem.mSize];

				// An empty payload leaves no audio item.
				if ((newRecvAItem.mSize > 0) && newRecvAItem.mData != null) {
					System.arraycopy(pData, nPos, newRecvAItem.mData, 0, newRecvAItem.mSize);

				} else {
					newRecvAItem = null;
					System.out.println("======== Skip Audio Memory Alloc Problem ");
				}
			} else if (m_DataUnit[ch_no].byStreamNum == PACKET_TYPE_POS) {
				// The 16 bytes hold four 4-byte ints: audio channel, POS device channel, device
				// channel and socket number; only the socket number steers parsing.
				if (!inBounds(nPos, 16, len)) {
					return;
				}

				int _POS_AudioCh = NetworkUtil.reverseByteArrayToInt(pData, nPos);
				nPos += 4;
				int _POS_POSDevChNo = NetworkUtil.reverseByteArrayToInt(pData, nPos);
				nPos += 4;
				int _POS_DevChNo = NetworkUtil.reverseByteArrayToInt(pData, nPos);
				nPos += 4;
				int _POS_SocketNo = NetworkUtil.reverseByteArrayToInt(pData, nPos);
				nPos += 4;
				// Only socket numbers 0, 1 and 2 go on to the baud rate and the device-name
				// length.
				if ((_POS_SocketNo == 0 || _POS_SocketNo == 1 || _POS_SocketNo == 2) && inBounds(nPos, 8, len)) {
					int _POS_BaudRate = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;
					int _POS_LenDevName = NetworkUtil.reverseByteArrayToInt(pData, nPos);
					nPos += 4;


					// The name is 1 to 6 bytes inside a fixed 6-byte field, so nPos moves by 6
					// whatever its length; e.g. a name length of 4 leaves two unused bytes in the
					// field. The 10 bytes checked are that field plus the 4-byte data size.
					if (_POS_LenDevName > 0 && _POS_LenDevName <= 6 && inBounds(nPos, 10, len)) {
						String _POS_DevName = new String(pData, nPos, _POS_LenDevName);
						nPos += 6;

						int _POS_DataSize = NetworkUtil.reverseByteArrayToInt(pData, nPos);
						nPos += 4;

						// The data size must exceed the name length, stay below 256 and fit in the
						// packet. The data is decoded with the default charset, and only the data
						// is kept in the POS item.
						if (_POS_DataSize > _POS_LenDevName && _POS_DataSize < 256 && inBounds(nPos, _POS_DataSize, len)) {
							String _POS_Data = new String(pData, nPos, _POS_DataSize);
							System.out.println("<POS Data> : " + _POS_Data + "    <POS DataSize> : " + _POS_DataSize);

							newRecvPOSItem = new DataItem_POS_Recv();

							newRecvPOSItem.m_ch_id = ch_no;
							newRecvPOSItem.m_DataUnitType = PACKET_TYPE_POS;

							newRecvPOSItem.m_POS_data = new String(pData, nPos, _POS_DataSize);
						}
					}

				}

			} else if (m_DataUnit[ch_no].byStreamNum == PACKET_TYPE_META) {
				// META takes the rest of the packet as text in the default charset.
				m_DataUnit[ch_no].nDataSize = len - nPos;

				newRecvMetaItem = new DataItem_Meta_Recv();

				newRecvMetaItem.m_DataUnitType = PACKET_TYPE_META;

				newRecvMetaItem.m_data = new String(pData, nPos, (m_DataUnit[ch_no].nDataSize));

				System.out.println("<META Data> : " + newRecvMetaItem.m_data + "  <META Data Size> : " + m_DataUnit[ch_no].nDataSize);
			}
		}

		return;
	}

	/**
	 * True when nCount bytes starting at nPos fit below nLimit; e.g. nPos 10 and nCount 8 fit a
	 * limit of 18 but not 17. Subtracting from the limit instead of adding to nPos keeps large
	 * counts from overflowing int.
	 */
	private static boolean inBounds(int nPos, int nCount, int nLimit) {
		return nPos >= 0 && nCount >= 0 && nPos <= nLimit - nCount;
	}


	/**
	 * Called once from the constructor.
	 */
	public native void lib_InitBlowFish();


	/**
	 * Counterpart of lib_InitBlowFish.
	 */
	public native void lib_ReleaseBlowFish();


	/**
	 * As used here, the first pLen bytes of the passed buffer are decrypted in place.
	 */
	public native void lib_DecryptionBlowFish(byte[] pOutText, int pLen);


	/**
	 * Takes no channel argument, so the key it sets is not tied to one channel.
	 */
	public native void lib_setSeedkeyBlowFish(byte[] pSeed);


	/**
	 * Lets the FPO branch skip re-keying when the key has not changed.
	 */
	public native boolean lib_IsEqualSeedKeyBlowFish(byte[] pSeed);


}
