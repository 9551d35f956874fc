// Stand-in for the Kakao SDK, which no registry serves: no Kakao service is reached.
// Sharing answers with an intent for the KakaoTalk app carrying the template's text and link.
package com.kakao.sdk.link;

import android.content.Context;
import android.content.Intent;

import com.kakao.sdk.link.model.LinkResult;
import com.kakao.sdk.template.model.FeedTemplate;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class LinkClient {
    private static final LinkClient instance = new LinkClient();

    public static LinkClient getInstance() {
        return instance;
    }

    public void defaultTemplate(Context context, FeedTemplate template, Function2<? super LinkResult, ? super Throwable, Unit> callback) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage("com.kakao.talk")
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, template.getContent().getTitle() + "\n" + template.getContent().getLink().getWebUrl());
        callback.invoke(new LinkResult(intent, Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap()), null);
    }
}
