package com.lib.core.video.decoder;

import android.graphics.Bitmap;

public class VideoDecoder {
	
	/**
	 * Loading here binds every native method before any instance exists; if the library is
	 * missing, class initialization fails.
	 */
	static
	{
		System.loadLibrary("jni_VideoDecoder");
		System.out.printf("=================Load jni_VideoDecoder=============\n");
	}
	 
	/** 
	 * 功能:创建视频解码句柄
	 */
	public native long createVideoDecoder(int decodemode,int x264DecodeMode);
	
	/** 
	 * 功能:视频解码
	 * @param static_videopart createVideoDecoder返回的句柄
	 * @param aTypedArray 视频数据
	 * @param aOffset 数组第一个填充元素的下标
	 * @param aCount 偏移之后的长度
	 */
	public native int decodeVideo(long static_videopart,byte[] aTypedArray, long timestamp,int aOffset,int aCount);
	
	/** 
	 * 功能:获得解码后的图像
	 * @param static_videopart createVideoDecoder返回的句柄
	 */
	public native int getdecodeVideoImage(long static_videopart, int skipCount, int pixelFormat, Bitmap bitmap, int x264DecodeMode);

	/** 
	 * 功能:获得yuv数据
	 * @param mpVideoDecodePtr createVideoDecoder返回的句柄
	 * @param data 图像数据
	 */
	public native int getdecodedYUV420(long mpVideoDecodePtr, byte[] data, int format, int x264DecodeMode);
	
	/** 
	 * 功能:销毁视频解码句柄
	 * @param static_videopart createVideoDecoder返回的句柄
	 */
	public native void destroyVideoDecoder(long static_videopart);

	/**
	 * Returns a native file handle to pass to writeFile and closeFile.
	 */
	public native long openFile(String pFileName, int x264DecodeMode, int hardwarepixelFormat, int softwarepixelFormat);
	public native void closeFile(long pFile);
	public native int writeFile(long pFile, int iFrameType, byte[] aTypedArray, long timestamp, boolean bEOS);
}
