/*
 * Serializable user profile record. It holds identity strings, four relationship flags, an icon
 * URL set, profile detail strings, a login type and an in-memory profile Bitmap. Each constructor
 * sets a different subset of identity, flags and icons, and every other field keeps its
 * initializer or default value.
 */
package com.jalrorio.n301.Info;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * Identity strings start empty and the flags start false, so the shorter constructors leave
     * every flag false. The other reference fields start null, and no constructor or setter here
     * assigns profileURL, coverURL, birthdate, email, gender, profile_text or login_type.
     */
    private String guid = "";
    private String username = "";
    private String nickname = "";
    private boolean is_friend = false;
    private boolean is_user = false;
    private boolean get_friend_request = false;
    private boolean send_friend_reqeust = false;
    private iconURLS iconURLS;
    private String profileURL;
    private String coverURL;
    private String birthdate;
    private String email;
    private String gender;
    private String profile_text;
    private int login_type;

    /**
     * Transient, so Java serialization skips it and a deserialized copy holds null here until
     * setProfile is called.
     */
    private transient Bitmap profile;

    /**
     * Same as the eight-argument constructor but leaves iconURLS null.
     */
    public UserInfo(String guid, String username, String nickname, boolean is_friend, boolean is_user, boolean get_friend_request, boolean send_friend_reqeust) {
        this.guid = guid;
        this.username = username;
        this.nickname = nickname;
        this.is_friend = is_friend;
        this.is_user = is_user;
        this.get_friend_request = get_friend_request;
        this.send_friend_reqeust = send_friend_reqeust;
    }

    public UserInfo(String guid, String username, String nickname, boolean is_friend, boolean is_user, boolean get_friend_request, boolean send_friend_reqeust, iconURLS iconURLS) {
        this.guid = guid;
        this.username = username;
        this.nickname = nickname;
        this.is_friend = is_friend;
        this.is_user = is_user;
        this.get_friend_request = get_friend_request;
        this.send_friend_reqeust = send_friend_reqeust;

        this.iconURLS = iconURLS;
    }

    /**
     * Leaves all four relationship flags false and iconURLS null.
     */
    public UserInfo(String guid, String username, String nickname) {
        this.guid = guid;
        this.username = username;
        this.nickname = nickname;
    }

    public UserInfo(String guid, String username, String nickname, iconURLS iconURLS) {
        this.guid = guid;
        this.username = username;
        this.nickname = nickname;
        this.iconURLS = iconURLS;
    }

    /**
     * Copies the identity fields, the four flags and the icon set, then attaches the given bitmap.
     * The profile URLs, birthdate, email, gender, profile text and login type are not copied and
     * stay null or 0. The icon set object is shared between both records, not duplicated.
     */
    public UserInfo(UserInfo userInfo, Bitmap profile) {
        this.guid = userInfo.getGuid();
        this.username = userInfo.getUsername();
        this.nickname = userInfo.getNickname();
        this.is_friend = userInfo.getIsFriend();
        this.is_user = userInfo.getIsUser();
        this.get_friend_request = userInfo.getGetFriendRequest();
        this.send_friend_reqeust = userInfo.getSendFriendReqeust();
        this.iconURLS = userInfo.getIconUrls();

        this.profile = profile;
    }

    public void setProfile(Bitmap profile) {
        this.profile = profile;
    }

    /**
     * Null unless setProfile or the copy constructor has supplied a bitmap.
     */
    public Bitmap getProfile() {
        return this.profile;
    }

    public iconURLS getIconUrls() {
        return this.iconURLS;
    }
    public String getGuid() {
        return this.guid;
    }
    public String getUsername() {
        return this.username;
    }
    public boolean getIsFriend() {
        return this.is_friend;
    }
    public boolean getIsUser() {
        return this.is_user;
    }
    public boolean getGetFriendRequest() {
        return this.get_friend_request;
    }
    public boolean getSendFriendReqeust() {
        return this.send_friend_reqeust;
    }
    public String getProfileURL() {
        return this.profileURL;
    }
    public String getCoverURL() {
        return this.coverURL;
    }
    public String getBirthdate() {
        return this.birthdate;
    }
    public String getEmail() {
        return this.email;
    }
    public String getGender() {
        return this.gender;
    }
    public String getNickname() {
        return this.nickname;
    }
    public String getProfileText() {
        return this.profile_text;
    }
    public int getLoginType() {
        return this.login_type;
    }
}
