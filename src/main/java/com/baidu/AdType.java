package com.baidu;

/**
 * Kind of ad asked for. The value is the type number sent in the request; the reply names an ad's
 * type by the same number (see AdTypeInfo).
 */
public enum AdType {

    /**
     * 1 and 2 go out in requests and are matched by AdTypeInfo.parse, so keep them stable.
     */
    TEXT(1),

    IMAGE(2);

    private final int value;

    private AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
