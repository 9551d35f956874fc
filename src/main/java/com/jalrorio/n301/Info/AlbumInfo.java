/*
 * Read-only holder for an album's guid, creation time, owner guid, description, title and cover
 * URL. No code here assigns these fields, so each getter returns null until something outside
 * fills the object.
 */
package com.jalrorio.n301.Info;

public class AlbumInfo {
    private String guid, time_created, owner_guid, description, title;
    private String coverURL;


    public String getGuid() {
        return this.guid;
    }

    public String getTimeCreated() {
        return this.time_created;
    }

    public String getOwnerGuid() {
        return this.owner_guid;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCoverURL() {
        return this.coverURL;
    }
}
