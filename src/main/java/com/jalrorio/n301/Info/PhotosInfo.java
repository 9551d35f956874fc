/*
 * Pairs one post's details with an array of photo records; either one is null until filled.
 */
package com.jalrorio.n301.Info;

public class PhotosInfo {
    private PostInfo post_info;
    private PhotoInfo[] photos_info;

    public PostInfo getPostInfo() {
        return this.post_info;
    }
    public PhotoInfo[] getPhotosInfo() {
        return this.photos_info;
    }
}
