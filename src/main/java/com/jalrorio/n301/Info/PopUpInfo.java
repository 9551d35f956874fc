/*
 * Immutable record of one pop-up: its index, image URL and link URL. The constructor sets all
 * three once, and afterwards they are only read.
 */
package com.jalrorio.n301.Info;

public class PopUpInfo {
    private int PopUpIndex;
    private String ImageURL;
    private String LinkURL;

    public PopUpInfo(int popUpIndex, String imageURL, String linkURL) {
        PopUpIndex = popUpIndex;
        ImageURL = imageURL;
        LinkURL = linkURL;
    }

    public int getPopUpIndex() {
        return PopUpIndex;
    }
    public String getImageURL() {
        return ImageURL;
    }
    public String getLinkURL() {
        return LinkURL;
    }
}
