package kr.co.telviren.lib;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short raw sounds through a SoundPool, each registered under an index.
 */
public class SoundManager {
	private Context mContext;
	private SoundPool mSoundPool;
	private SparseIntArray mSoundIds = new SparseIntArray();

	public SoundManager(Context context, SoundPool soundPool) {
		mContext = context;
		mSoundPool = soundPool;
	}

	public void addSound(int index, int resId) {
		mSoundIds.put(index, mSoundPool.load(mContext, resId, 1));
	}

	/**
	 * Returns the stream id that pauseSound takes, or 0 when the index has no sound.
	 */
	public int playSound(int index) {
		return mSoundPool.play(mSoundIds.get(index), 1f, 1f, 1, 0, 1f);
	}

	public void pauseSound(int streamId) {
		mSoundPool.pause(streamId);
	}
}
