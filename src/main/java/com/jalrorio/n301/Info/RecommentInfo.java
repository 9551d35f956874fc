/*
 * Read-only record of one reply under a comment. It has the same fields as CommentInfo but no
 * nested reply list: id, subject guid, creation time, text, optional image, author, likes, and
 * edit and delete permissions.
 */
package com.jalrorio.n301.Info;

public class RecommentInfo {
    private String id;
    private String subject_guid;
    private String time_created;
    private String content;
    private String image;

    private UserInfo user_info;
    private LikesInfo likes_info;

    private boolean can_edit;
    private boolean can_delete;

    public LikesInfo getLikesInfo() {
        return likes_info;
    }

    public String getId() {
        return this.id;
    }

    public String getTimeCreated() {
        return this.time_created;
    }

    public String getSubjectGuid() {
        return this.subject_guid;
    }

    public String getContent() {
        return this.content;
    }

    public UserInfo getUserInfo() {
        return this.user_info;
    }

    public boolean getCanEdit() {
        return this.can_edit;
    }

    public boolean getCanDelete() {
        return this.can_delete;
    }

    /**
     * Backed by the field named image, as in CommentInfo.
     */
    public String getImageURL() {
        return this.image;
    }

}
