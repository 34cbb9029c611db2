package com.baidu;

/**
 * What a click on an ad does: open its link, download its .apk, or call its phone number.
 */
public enum AdAction {
    /**
     * Exactly one of these three actions applies to each ad click.
     */
    BROWSE, DOWNLOAD, PHONE
}
