/*
 * Immutable request parameters that travel as a Parcelable: the package name, the SDK's version
 * code as an int and the app's version code as a long.
 */
package com.melravo.pras.sdk.update.network.models;

import android.os.Parcel;
import android.os.Parcelable;

/** What the update dialog asks the service about: the package, the SDK's version, the installed version. */
public class UpdateSdkRequestParams implements Parcelable {
    private final String packageName;
    private final int sdkVersionCode;
    private final long appVersionCode;

    public UpdateSdkRequestParams(String packageName, int sdkVersionCode, long appVersionCode) {
        this.packageName = packageName;
        this.sdkVersionCode = sdkVersionCode;
        this.appVersionCode = appVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Types and order here are the contract with createFromParcel: a string, an int, then a
        // long, and each read must use the same type as its write.
        out.writeString(packageName);
        out.writeInt(sdkVersionCode);
        out.writeLong(appVersionCode);
    }

    public static final Creator<UpdateSdkRequestParams> CREATOR = new Creator<UpdateSdkRequestParams>() {
        @Override
        public UpdateSdkRequestParams createFromParcel(Parcel in) {
            // Reads run left to right in the write order, so each value lands in the constructor
            // parameter it was written from.
            return new UpdateSdkRequestParams(in.readString(), in.readInt(), in.readLong());
        }

        @Override
        public UpdateSdkRequestParams[] newArray(int size) {
            return new UpdateSdkRequestParams[size];
        }
    };
}
