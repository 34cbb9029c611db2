// Stand-in for the Baidu map SDK's MKBusLineResult (a bus line search result): only named in MKSearchListener, never produced.
package com.baidu.mapapi;

public class MKBusLineResult {
}
