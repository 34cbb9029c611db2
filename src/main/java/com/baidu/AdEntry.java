/*
 * Holds one parsed ad and decides what tapping it should do. Entries come only from the
 * package-private create, which cleans the description, stamps a timestamp string that serves as
 * identity and picks the action from the URL and phone fields. The public getters feed display and
 * click handling, while the type info and click-log URL stay package-private for building click
 * logs.
 */
package com.baidu;

import android.content.Context;

public class AdEntry {

    private String title;

    private String description;

    private String url;

    private String picUrl;

    private String timestamp;

    private AdTypeInfo typeInfo;

    private String phone;

    /**
     * Defaults to BROWSE; create may replace it with DOWNLOAD and then with PHONE.
     */
    private AdAction action = AdAction.BROWSE;

    private String clickLogUrl;
    
    private String secondaryUrl;

    private AdEntry() {
    }

    /**
     * desc, url and phone must be non-null, since methods are called on them without checks.
     */
    static AdEntry create(Context ctx, String tit, String desc,String url, long started,String type, String phone, String clickUrl,String picUrl) {
    	AdEntry entry = new AdEntry();
        entry.title = tit;

        // Every "$$" becomes a space, so "Fast$$Cheap" reads "Fast Cheap".
        entry.description = desc.replace("$$", " ");

        // starting timestamp as unique ID
        entry.timestamp = started + "";

        entry.typeInfo = AdTypeInfo.parse(type);
        entry.phone = phone;
        entry.clickLogUrl = clickUrl;
        entry.url = url;
        // The extension check ignores case, so a URL ending in ".APK" also selects DOWNLOAD.
        if (url.toLowerCase().endsWith(".apk")) {
            entry.action = AdAction.DOWNLOAD;
        }
        // Checked after the APK test, so a non-empty phone wins: an .apk URL with phone "123" ends
        // as PHONE.
        if (!entry.phone.equals("")) {
            entry.action = AdAction.PHONE;
        }
        entry.picUrl=picUrl;
        return entry;
    }
    
    public String getPicUrl(){
    	return picUrl;
    }
    public String getDescription() {
        return description;
    }

    public AdType getAdType() {
        return this.typeInfo.getAdType();
    }

    AdTypeInfo getTypeInfo() {
        return this.typeInfo;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {

        // can only be equal when they're both AdEntry
        if (o instanceof AdEntry) {
            return (getTimestamp().equals(((AdEntry) o).getTimestamp()));
        }
        return false;
    }

    public String getUrl() {
        return url;
    }
    
    public String getSecondaryUrl(){
    	return secondaryUrl;
    }

    String getClickLogUrl() {
        return clickLogUrl;
    }

    public String getPhone() {
        return phone;
    }

    String getTimestamp() {
        return timestamp;
    }

    public AdAction getAction() {
        return action;
    }

    @Override
    public String toString() {
        return String.format("%s; %s; %s; %s; %s",
                getTimestamp(), getTypeInfo(), getTitle(), getDescription(), getPhone());
    }
}
