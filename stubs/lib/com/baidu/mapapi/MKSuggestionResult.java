// Stand-in for the Baidu map SDK's MKSuggestionResult (a suggestion search result): only named in MKSearchListener, never produced.
package com.baidu.mapapi;

public class MKSuggestionResult {
}
