// Stand-in for the Baidu map SDK's MKDrivingRouteResult (a driving route result): only named in MKSearchListener, never produced.
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
