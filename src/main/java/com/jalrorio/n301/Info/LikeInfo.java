/*
 * Describes one user who liked an item, with ids and the two name parts.
 */
package com.jalrorio.n301.Info;

public class LikeInfo {
    private String id;
    private String guid;
    private String subject_id;
    private String first_name;
    private String last_name;

    /**
     * Joins last name then first name with no separator, so last "Doe" and first "Jan" give
     * "DoeJan".
     */
    public String getName() {
        return last_name+first_name;
    }

    public String getId() {
        return this.id;
    }

    public String getSubjectId() {
        return this.subject_id;
    }

    public String getGuid() {
        return this.guid;
    }
}
