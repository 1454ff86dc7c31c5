/*
 * One appointment record, parsed by Gson and passed between components as a Parcelable. Besides
 * the raw fields, it derives a short date label from a_time, and begin, end and length values from
 * usetime, which holds two numbers joined by a dash. ManagerViewAppointGroupList writes flag while
 * it groups items.
 */
package com.obdebex.ui.vo.appoint;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obdebex.apputil.DateUtil;

import java.util.Date;

public class BeautyAppointInfoVO implements Parcelable {

    public String aid;
    public String a_time;
    public String custid;
    public String custname;
    public String custtel;
    public String item;
    public String item_name;
    public String usetime;
    public int source;
    public int status;
    public String statusname;
    public String message;
    public double start_time;
    public double end_time;
    public String beautyid;
    @SerializedName("beautname")
    public String beautyname;
    public String placeid;
    public String placename;
    /**
     * 0：该美疗师在组内的第一条  1：同一美疗师的后续条目
     */
    public int flag;


    /**
     * Parses a_time with the pattern yyyy-MM-dd HH:mm:ss and reformats it as month and day without
     * leading zeros, followed by 月 and 日. Any failure is printed and returns an empty string,
     * which BeautyAppointGroupList then uses as a group key.
     */
    public String getShortDate() {
        try {
            Date date = DateUtil.toUtilDate(a_time, "yyyy-MM-dd HH:mm:ss");
            String result = DateUtil.formatDate(date, "M月d日");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return "";
    }

    /**
     * Returns the second number minus the first; for example usetime 9.5-11 gives 1.5. An empty
     * value, a missing second part or a non-numeric part all give 0, because every exception is
     * caught and time keeps its starting value.
     */
    public double getTimeLength() {
        if (TextUtils.isEmpty(usetime)) {
            return 0;
        }
        double time = 0;
        try {
            String[] arr = usetime.split("-");
            time = Double.parseDouble(arr[1]) - Double.parseDouble(arr[0]);
        } catch (Exception e) {
        }

        return time;
    }

    /**
     * Returns the number before the dash, for example 9.5 for 9.5-11, or 0 for an empty value; a
     * non-numeric part throws NumberFormatException to the caller.
     */
    public double getBeginTime() {
        if (TextUtils.isEmpty(usetime)) {
            return 0;
        }
        String[] arr = usetime.split("-");
        if (arr.length > 0) {
            return Double.parseDouble(arr[0]);
        }

        return 0;
    }

    /**
     * Returns the number after the dash, or 0 when there is none. split drops trailing empty
     * strings, so 9- yields one element and gives 0.
     */
    public double getEndTime() {
        if (TextUtils.isEmpty(usetime)) {
            return 0;
        }
        String[] arr = usetime.split("-");
        if (arr.length > 1) {

            return Double.parseDouble(arr[1]);
        }

        return 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are stored by position without names, so this order must match the Parcel
        // constructor below exactly.
        dest.writeString(this.aid);
        dest.writeString(this.a_time);
        dest.writeString(this.custid);
        dest.writeString(this.custname);
        dest.writeString(this.custtel);
        dest.writeString(this.item);
        dest.writeString(this.item_name);
        dest.writeString(this.usetime);
        dest.writeInt(this.source);
        dest.writeInt(this.status);
        dest.writeString(this.message);
        dest.writeDouble(this.start_time);
        dest.writeDouble(this.end_time);
        dest.writeString(this.beautyid);
        dest.writeString(this.beautyname);
        dest.writeString(this.placeid);
        dest.writeString(this.placename);
        dest.writeInt(this.flag);
    }

    public BeautyAppointInfoVO() {
    }

    protected BeautyAppointInfoVO(Parcel in) {
        this.aid = in.readString();
        this.a_time = in.readString();
        this.custid = in.readString();
        this.custname = in.readString();
        this.custtel = in.readString();
        this.item = in.readString();
        this.item_name = in.readString();
        this.usetime = in.readString();
        this.source = in.readInt();
        this.status = in.readInt();
        this.message = in.readString();
        this.start_time = in.readDouble();
        this.end_time = in.readDouble();
        this.beautyid = in.readString();
        this.beautyname = in.readString();
        this.placeid = in.readString();
        this.placename = in.readString();
        this.flag = in.readInt();
    }

    public static final Parcelable.Creator<BeautyAppointInfoVO> CREATOR = new Parcelable.Creator<BeautyAppointInfoVO>() {
        @Override
        public BeautyAppointInfoVO createFromParcel(Parcel source) {
            return new BeautyAppointInfoVO(source);
        }

        @Override
        public BeautyAppointInfoVO[] newArray(int size) {
            return new BeautyAppointInfoVO[size];
        }
    };
}
