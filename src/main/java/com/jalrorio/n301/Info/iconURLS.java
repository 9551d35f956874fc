/*
 * Immutable set of five icon URLs, one for each size name, all fixed by the constructor. It
 * implements Serializable because UserInfo holds one in a non-transient field; without it,
 * serializing a UserInfo would throw NotSerializableException.
 */
package com.jalrorio.n301.Info;

import java.io.Serializable;

public class iconURLS implements Serializable {
    private String topbar;
    private String small;
    private String smaller;
    private String large;
    private String larger;

    public iconURLS(String topbar, String small, String smaller, String large, String larger) {
        this.topbar = topbar;
        this.small = small;
        this.smaller = smaller;
        this.large = large;
        this.larger = larger;
    }

    public String getTopbar() {
        return this.topbar;
    }
    public String getSmall() {
        return this.small;
    }
    public String getSmaller() {
        return this.smaller;
    }
    public String getLarge() {
        return this.large;
    }
    public String getLarger() {
        return this.larger;
    }
}
