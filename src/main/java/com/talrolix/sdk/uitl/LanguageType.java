package com.talrolix.sdk.uitl;

/**
 * Languages the SDK pages can show; the code is what is stored under "app_sdk_language".
 */
public enum LanguageType {

    CHINESE_TRADITIONAL("zh_TW"),
    CHINESE("zh_CN"),
    ENGLISH("en");

    private final String language;

    LanguageType(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
