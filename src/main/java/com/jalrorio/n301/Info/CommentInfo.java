/*
 * Read-only record of one comment: its id, creation time, subject guid, text, optional image,
 * author, like state, nested replies and the viewer's edit and delete permissions. No code here
 * assigns any field, so getters return null or false until the object is filled from outside.
 */
package com.jalrorio.n301.Info;

public class CommentInfo {
    private String id;
    private String time_created;
    private String subject_guid;
    private String content;

    private String image;

    private UserInfo user_info;
    private LikesInfo likes_info;
    private RecommentsInfo recomments_info;

    private boolean can_edit;
    private boolean can_delete;

    public RecommentsInfo getRecommentsInfo() {
        return recomments_info;
    }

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
     * Backed by the field named image, not by a field called imageURL.
     */
    public String getImageURL() {
        return this.image;
    }
}
