/*
 * Parcelable detail entry with id, type and content strings.
 */
package com.obdebex.ui.vo.appoint;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailInfoVO implements Parcelable {
    public String id;
    public String detailid;
    public String type;
    public String typename;
    public String content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // detailid is written before id, and the Parcel constructor reads them in the same order;
        // changing only one side would swap the two values.
        dest.writeString(this.detailid);
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.typename);
        dest.writeString(this.content);
    }

    public DetailInfoVO() {
    }

    protected DetailInfoVO(Parcel in) {
        this.detailid = in.readString();
        this.id = in.readString();
        this.type = in.readString();
        this.typename = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<DetailInfoVO> CREATOR = new Parcelable.Creator<DetailInfoVO>() {
        @Override
        public DetailInfoVO createFromParcel(Parcel source) {
            return new DetailInfoVO(source);
        }

        @Override
        public DetailInfoVO[] newArray(int size) {
            return new DetailInfoVO[size];
        }
    };
}
