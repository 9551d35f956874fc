// Stand-in for the Kakao SDK, which no registry serves: no Kakao service is reached.
package com.kakao.sdk.template.model;

import java.util.List;

public class FeedTemplate {
    private final Content content;
    private final Object social;
    private final List<Button> buttons;

    public FeedTemplate(Content content, Object social, List<Button> buttons) {
        this.content = content;
        this.social = social;
        this.buttons = buttons;
    }

    public Content getContent() {
        return content;
    }
}
