// Stand-in for the Kakao SDK, which no registry serves: no Kakao service is reached.
package com.kakao.sdk.template.model;

public class Button {
    private final String title;
    private final Link link;

    public Button(String title, Link link) {
        this.title = title;
        this.link = link;
    }
}
