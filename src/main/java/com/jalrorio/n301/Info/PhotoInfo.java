/*
 * Holds one photo's ids, timestamps, cover URL and its comment and like summaries. It adds a
 * should_delete flag that only setDelete and cancelDelete change.
 */
package com.jalrorio.n301.Info;

public class PhotoInfo {
    private String guid, time_created, owner_guid, time_updated;
    private String coverURL;

    /**
     * Marks the photo for deletion in memory only; nothing here removes or sends anything, and
     * repeated calls to either setter leave the same result.
     */
    private boolean should_delete = false;

    private CommentsInfo comments_info;
    private LikesInfo likes_info;

    public CommentsInfo getCommentsInfo() {
        return this.comments_info;
    }

    public LikesInfo getLikesInfo() {
        return this.likes_info;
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
    public String getTimeUpdated() {
        return this.time_updated;
    }
    public String getCoverURL() {
        return this.coverURL;
    }
    public boolean getShouldDelete() {
        return this.should_delete;
    }
    public void setDelete() {
        this.should_delete = true;
    }
    public void cancelDelete() {
        this.should_delete = false;
    }
}
