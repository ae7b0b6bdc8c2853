/*
 * Holds the package name, process name and the two ints vuid and vpid of one guest process, and
 * carries them across a Parcel as two strings followed by two ints.
 */
package com.seltatra.gaia.remote;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltatra.gaia.ToStringHelper;

public class GuestProcessInfo implements Parcelable {
    public String packageName;
    public String processName;
    public int vuid;
    public int vpid;

    public static final Parcelable.Creator<GuestProcessInfo> CREATOR = new Parcelable.Creator<GuestProcessInfo>() {
        public GuestProcessInfo createFromParcel(Parcel source) {
            return new GuestProcessInfo(source);
        }

        public GuestProcessInfo[] newArray(int size) {
            return new GuestProcessInfo[size];
        }
    };

    public GuestProcessInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, strings first and then
     * ints; changing the order on only one side makes every later read take the wrong value.
     */
    public GuestProcessInfo(Parcel in) {
        packageName = in.readString();
        processName = in.readString();
        vuid = in.readInt();
        vpid = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Lists vuid and vpid before the two names, which is not the parcel order, and wraps the
        // whole text in parentheses.
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        ToStringHelper.addField(builder, "vuid", vuid);
        ToStringHelper.addField(builder, "vpid", vpid);
        ToStringHelper.addField(builder, "packageName", packageName);
        ToStringHelper.addField(builder, "processName", processName);
        ToStringHelper.finishFields(builder);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(processName);
        dest.writeInt(vuid);
        dest.writeInt(vpid);
    }
}
