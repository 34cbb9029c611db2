/*
 * Requests ads from the ad server and turns the JSON reply into AdEntry objects, and builds the
 * click-log URL used when one of them is clicked. fetchAds configures AdRequestUtil, builds and
 * reads the request, then creates one entry per element of the "ad" array. appendClickLog later
 * reads an entry's type code and click-log URL.
 */
package com.baidu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdFetcher {

    
    public static String appendClickLog(AdEntry ad, int adsShowCount, int posX, int posY, int lostSteps) {

        // A show count of zero or less is rejected before any string is built.
        if (adsShowCount <= 0) {
            throw new IllegalArgumentException("showCount应该大于0 (showCount should be more than 0)");
        }

        // Three hex fields zero-padded to at least five digits, then the type code in hex and the
        // client info: count 1, posX 10, lostSteps 2 and posY 20 give "00001", "0000c" and "00014"
        // before the code.
        String value = String.format("%05x%05x%05x%x,%s", adsShowCount, posX + lostSteps, posY,
                ad.getTypeInfo().getCode(), AdRequestUtil.getClientInfo());

        String expLog = ParamEncoder.encode(value);

        String clickLog = new StringBuilder(ad.getClickLogUrl()).append("&extra=").append(expLog)
                .toString();

        AdLog.log("AdRequest.getClicklog", clickLog);

        return clickLog;

    }
    public static List<AdEntry> fetchAds(Context ctx, AdType type, String pid,String placeholdername) {
        AdRequestUtil.init(ctx);
        AdRequestUtil.setPid(pid);
        AdRequestUtil.setPlaceholderName(placeholdername);
        List<AdEntry> entries = new ArrayList<AdEntry>();
        // A failure in building, reading or parsing the reply is logged, and the entries gathered
        // so far are returned. Callers therefore get an empty list rather than null when nothing
        // parsed.
        try {
            String requestUrl = AdRequestUtil.buildRequest(ctx, type.getValue(), "http://mobads.baidu.com:80/cpro/ui/mads.php","lite");
            String response = AdResponseReader.read(ctx, requestUrl);
            JSONObject root = new JSONObject(response);
            JSONArray adsArray = root.getJSONArray("ad");
            int arraySize = adsArray.length();
            for (int idx = 0; idx < arraySize; idx++) {
                // A missing field or a bad element skips only that ad.
                try {
                    JSONObject ad = adsArray.getJSONObject(idx);
                    // The index keeps the timestamps of one response apart, so its entries never compare
                    // equal.
                    long now = System.currentTimeMillis() + idx;
                    entries.add(AdEntry.create(ctx, ad.getString("tit"), ad.getString("desc"), ad
                            .getString("curl"), now, ad.getString("type"), ad
                            .getString("phone"), ad.getString("clklogurl"),ad.getString("w_picurl")));
                } catch (Exception e) {
                    AdLog.logError("getAds", e);
                }
            }
        } catch (Exception e) {
            AdLog.logError("getAds", e);
        }
        return entries;
    }  
}
