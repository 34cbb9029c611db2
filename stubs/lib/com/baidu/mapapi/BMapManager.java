// Stand-in for the Baidu map SDK's BMapManager: the engine handle; here only flags.
package com.baidu.mapapi;

import android.content.Context;

/** init, start and stop may each be called any number of times. */
public class BMapManager {

	private final Context mContext;
	private String mKey;
	private MKGeneralListener mListener;
	private boolean mInited;
	private boolean mStarted;

	public BMapManager(Context context) {
		mContext = context;
	}

	/** Keeps the key and the listener; the key is not checked. */
	public boolean init(String key, MKGeneralListener listener) {
		mKey = key;
		mListener = listener;
		mInited = true;
		return true;
	}

	public boolean start() {
		mStarted = true;
		return true;
	}

	public boolean stop() {
		mStarted = false;
		return true;
	}
}
