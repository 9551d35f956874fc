/*
 * Read-only record of one post. It holds the ids of the post, its poster and its owner, plus the
 * creation time, access value, title and text. It also keeps the viewer's edit and delete
 * permissions, the poster's and the owner's user records, and the like and comment summaries. No
 * code here assigns the fields, so getters return null or false until the object is filled from
 * outside.
 */
package com.jalrorio.n301.Info;

public class PostInfo {
    private String guid, poster_guid, owner_guid, time_created, access, content, title;
    private boolean can_edit, can_delete;

    private UserInfo owner_info;
    private UserInfo poster_info;

    private LikesInfo likes_info;
    private CommentsInfo comments_info;

    public boolean getCanDelete() {
        return this.can_delete;
    }

    public boolean getCanEdit() {
        return this.can_edit;
    }

    public String getGuid() {
        return this.guid;
    }
    public String getTimeCreated() {
        return this.time_created;
    }
    public String getOwnerGuid() {
        return this.owner_guid;
    }
    public String getPosterGuid() {
        return this.poster_guid;
    }
    public String getAccess() {
        return this.access;
    }
    public String getContent() {
        return this.content;
    }
    public UserInfo getOwnerInfo() {
        return this.owner_info;
    }
    public UserInfo getPosterInfo() {
        return this.poster_info;
    }
    public LikesInfo getLikesInfo() {
        return this.likes_info;
    }
    public CommentsInfo getCommentsInfo() {
        return this.comments_info;
    }

    public String getTitle() {
        return this.title;
    }
}
