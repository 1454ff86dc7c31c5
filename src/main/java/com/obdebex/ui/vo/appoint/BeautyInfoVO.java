/*
 * One beautician's schedule as returned by the schedule query: working hours, booked time points,
 * that person's appointments and totals. ManagerMainFragment parses a JSON array of these. The
 * Parcelable methods let an instance travel in an Intent or Bundle, nesting BeautyAppointInfoVO
 * through its own CREATOR.
 */
package com.obdebex.ui.vo.appoint;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BeautyInfoVO implements Parcelable {
    public String orgid;
    public String storeid;
    public String beautid;
    public String beautname;
    public double start_time;
    public double end_time;
    public List<Double> app_times;
    public List<BeautyAppointInfoVO> app_list;
    public double totalHour;
    public int totalPerson;

    public List<BeautyAppointInfoVO> newFormtAppList;

    public List<DetailInfoVO> detail_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by position; the Parcel constructor must read the same fields in the same order.
        dest.writeString(this.orgid);
        dest.writeString(this.storeid);
        dest.writeString(this.beautid);
        dest.writeString(this.beautname);
        dest.writeDouble(this.start_time);
        dest.writeDouble(this.end_time);
        dest.writeList(this.app_times);
        dest.writeTypedList(this.app_list);
        dest.writeDouble(this.totalHour);
        dest.writeInt(this.totalPerson);
        dest.writeTypedList(this.newFormtAppList);
    }

    public BeautyInfoVO() {
    }

    protected BeautyInfoVO(Parcel in) {
        this.orgid = in.readString();
        this.storeid = in.readString();
        this.beautid = in.readString();
        this.beautname = in.readString();
        this.start_time = in.readDouble();
        this.end_time = in.readDouble();
        // readList fills a list that already exists, so one is created first; each Double comes
        // back from the type tag that writeList stored with it.
        this.app_times = new ArrayList<Double>();
        in.readList(this.app_times, List.class.getClassLoader());
        // Typed lists are rebuilt with BeautyAppointInfoVO.CREATOR to match the writeTypedList
        // calls above.
        this.app_list = in.createTypedArrayList(BeautyAppointInfoVO.CREATOR);
        this.totalHour = in.readDouble();
        this.totalPerson = in.readInt();
        this.newFormtAppList = in.createTypedArrayList(BeautyAppointInfoVO.CREATOR);
    }

    public static final Parcelable.Creator<BeautyInfoVO> CREATOR = new Parcelable.Creator<BeautyInfoVO>() {
        @Override
        public BeautyInfoVO createFromParcel(Parcel source) {
            return new BeautyInfoVO(source);
        }

        @Override
        public BeautyInfoVO[] newArray(int size) {
            return new BeautyInfoVO[size];
        }
    };
}
