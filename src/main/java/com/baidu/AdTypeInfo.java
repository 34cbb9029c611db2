package com.baidu;

/**
 * The "type" of one ad in the reply: its code and the AdType it stands for.
 */
class AdTypeInfo {

    private final AdType adType;

    private AdTypeInfo(AdType adType) {
        this.adType = adType;
    }

    // The reply gives the type as its number ("1") or its name ("text"); anything else throws,
    // so fetchAds skips that ad.
    static AdTypeInfo parse(String type) {
        // Surrounding whitespace is ignored. A null type throws NullPointerException here.
        String value = type.trim();
        for (AdType adType : AdType.values()) {
            // Names match in any case ("Image", "IMAGE"), but numbers must match exactly, so "01"
            // fails.
            if (value.equals(String.valueOf(adType.getValue())) || value.equalsIgnoreCase(adType.name())) {
                return new AdTypeInfo(adType);
            }
        }
        throw new IllegalArgumentException("unknown ad type: " + type);
    }

    int getCode() {
        return adType.getValue();
    }

    AdType getAdType() {
        return adType;
    }

    @Override
    public String toString() {
        // Gives the enum name, e.g. TEXT, not the code 1.
        return adType.name();
    }
}
