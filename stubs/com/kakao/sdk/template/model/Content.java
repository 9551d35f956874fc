// Stand-in for the Kakao SDK, which no registry serves: no Kakao service is reached.
package com.kakao.sdk.template.model;

public class Content {
    private final String title, imageUrl;
    private final Link link;

    public Content(String title, String imageUrl, Link link) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public Link getLink() {
        return link;
    }
}
