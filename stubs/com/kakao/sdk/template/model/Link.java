// Stand-in for the Kakao SDK, which no registry serves: no Kakao service is reached.
package com.kakao.sdk.template.model;

import java.util.Map;

/**
 * Keeps four link values but exposes only webUrl, where the SDK's Link exposes each.
 */
public class Link {
    private final String webUrl, mobileWebUrl;
    private final Map<String, String> androidExecutionParams, iosExecutionParams;

    public Link(String webUrl, String mobileWebUrl) {
        this(webUrl, mobileWebUrl, null, null);
    }

    public Link(String webUrl, String mobileWebUrl, Map<String, String> androidExecutionParams, Map<String, String> iosExecutionParams) {
        this.webUrl = webUrl;
        this.mobileWebUrl = mobileWebUrl;
        this.androidExecutionParams = androidExecutionParams;
        this.iosExecutionParams = iosExecutionParams;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
