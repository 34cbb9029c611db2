// Stand-in for the Baidu map SDK's MKWalkingRouteResult (a walking route result): only named in MKSearchListener, never produced.
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
