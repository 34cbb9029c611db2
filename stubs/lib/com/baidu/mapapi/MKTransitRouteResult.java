// Stand-in for the Baidu map SDK's MKTransitRouteResult (a transit route result): only named in MKSearchListener, never produced.
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
