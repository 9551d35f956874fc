/*
 * Minimal user identity, a nickname and a guid, that can travel through an Android Parcel.
 * writeToParcel and readFromParcel must use the same field order, and CREATOR rebuilds instances
 * through the Parcel constructor.
 */
package com.jalrorio.n301.Info;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable {
    String nickName;
    String guid;

    /**
     * Leaves both fields null.
     */
    public UserData () {

    }

    public UserData (Parcel parcelable) {
        readFromParcel(parcelable);
    }

    public UserData (String nickName, String guid) {
        this.nickName = nickName;
        this.guid = guid;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getGuid() {
        return this.guid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(nickName);
        out.writeString(guid);
    }

    /**
     * Reads in the order writeToParcel wrote, nickName then guid; changing the order on only one
     * side would swap the two values.
     */
    private void readFromParcel(Parcel in) {
        nickName = in.readString();
        guid = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
