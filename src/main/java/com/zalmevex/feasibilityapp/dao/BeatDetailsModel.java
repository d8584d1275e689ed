package com.zalmevex.feasibilityapp.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A site the user chose on HomeFragment's map; three of them go back to the caller under "Data".
 */
public class BeatDetailsModel implements Parcelable {

    private String angel, bandwidth, distance, hop, siteId, address, latitude, longitude, title;

    public BeatDetailsModel() {
    }

    protected BeatDetailsModel(Parcel in) {
        angel = in.readString();
        bandwidth = in.readString();
        distance = in.readString();
        hop = in.readString();
        siteId = in.readString();
        address = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(angel);
        dest.writeString(bandwidth);
        dest.writeString(distance);
        dest.writeString(hop);
        dest.writeString(siteId);
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BeatDetailsModel> CREATOR = new Creator<BeatDetailsModel>() {
        @Override
        public BeatDetailsModel createFromParcel(Parcel in) {
            return new BeatDetailsModel(in);
        }

        @Override
        public BeatDetailsModel[] newArray(int size) {
            return new BeatDetailsModel[size];
        }
    };

    public String getAngel() {
        return angel;
    }

    public void setAngel(String angel) {
        this.angel = angel;
    }

    public String getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getHop() {
        return hop;
    }

    public void setHop(String hop) {
        this.hop = hop;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
