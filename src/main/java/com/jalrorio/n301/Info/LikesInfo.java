/*
 * Like state for one item: whether the current user liked it, the total count, and the friends who
 * liked it.
 */
package com.jalrorio.n301.Info;

public class LikesInfo {
    private boolean is_user_like;
    private int count_likes;
    private LikeInfo[] friends_like;

    public boolean getIsUserLike() {
        return is_user_like;
    }
    public int getCountLikes() {
        return count_likes;
    }
    public LikeInfo[] getFriendsLike() {
        return friends_like;
    }

    /**
     * Changes state only when it actually differs, so the count stays in step: not liked with
     * count 3 becomes liked with 4, and a repeat call does nothing; setUnLike mirrors this.
     */
    public void setLike() {
        if (!is_user_like) {
            is_user_like = true;
            count_likes++;
        }
    }
    public void setUnLike() {
        if (is_user_like) {
            is_user_like = false;
            count_likes--;
        }
    }
}
