/*
 * Immutable holder of the device id, OS version and model that can be passed between components as
 * a Parcelable; EventStream copies its three values into the events it builds.
 */
package com.melravo.pras.sdk.update.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/** The device as the update service and its event stream see it. */
public class DeviceInfo implements Parcelable {
    private final String sdkAndroidId;
    private final String osVersion;
    private final String model;

    public DeviceInfo(String sdkAndroidId, String osVersion, String model) {
        this.sdkAndroidId = sdkAndroidId;
        this.osVersion = osVersion;
        this.model = model;
    }

    public String getSdkAndroidId() {
        return sdkAndroidId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getModel() {
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sdkAndroidId);
        out.writeString(osVersion);
        out.writeString(model);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the three reads pair with the writes in
            // writeToParcel's order; reordering either side swaps the fields.
            return new DeviceInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
