/*
 * Carries only a comment count, used by PostInfo and PhotoInfo; it is 0 until filled.
 */
package com.jalrorio.n301.Info;

public class CommentsInfo {
    private int count_comments;

    public int getCountComments() {
        return count_comments;
    }
}
