package com.jalrorio.n301.Info;

import android.net.Uri;

/**
 * An image picked for a post, not yet uploaded.
 */
public class PostImage {
    private String name;
    private Uri photo;

    public PostImage(String name, Uri photo) {
        this.name = name;
        this.photo = photo;
    }

    public Uri getPhoto() {
        return this.photo;
    }
}
