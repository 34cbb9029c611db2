// Stand-in for the Baidu map SDK's MKGeneralListener: the listener BMapManager.init takes.
package com.baidu.mapapi;

/** The stand-in manager never calls it (no network, no key check). */
public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
