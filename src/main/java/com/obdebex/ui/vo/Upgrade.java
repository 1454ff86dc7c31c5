/*
 * Update notice parsed by Gson and passed between components as a Parcelable. Three fields take
 * their values from the update_desc, update_url and current_version JSON keys; upgradeType has no
 * annotation, so Gson matches it to a key of the same name.
 */
package com.obdebex.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Upgrade implements Parcelable {

    @SerializedName("update_desc")
    public String info;
    @SerializedName("update_url")
    public String url;
    @SerializedName("current_version")
    public String version;

    public String upgradeType;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four strings are written in this order and CREATOR reads them back in the same
        // order; a new field must be added in both places.
        dest.writeString(this.info);
        dest.writeString(this.url);
        dest.writeString(this.version);
        dest.writeString(this.upgradeType);
    }

    public Upgrade() {
    }


    public static final Parcelable.Creator<Upgrade> CREATOR = new Parcelable.Creator<Upgrade>() {
        public Upgrade createFromParcel(Parcel source) {
            Upgrade upgrade = new Upgrade();
            upgrade.info = source.readString();
            upgrade.url = source.readString();
            upgrade.version = source.readString();
            upgrade.upgradeType = source.readString();
            return upgrade;
        }

        public Upgrade[] newArray(int size) {
            return new Upgrade[size];
        }
    };
}
