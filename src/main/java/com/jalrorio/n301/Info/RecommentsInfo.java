/*
 * Holds a reply count and the array of replies; nothing here keeps the count equal to the array
 * length.
 */
package com.jalrorio.n301.Info;

public class RecommentsInfo {
    private int count_recomments;
    private RecommentInfo[] recomments;

    public int getCountRecomments() {
        return count_recomments;
    }

    public RecommentInfo[] getRecomments() {
        return recomments;
    }
}
