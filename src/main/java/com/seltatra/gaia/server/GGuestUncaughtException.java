/*
 * Carries an exception that went uncaught in a guest process across a Parcel, along with that
 * process's pid, its process and package names, and whether it occurred on the main thread. The
 * exception travels by Java serialization and the other fields as plain ints and strings. The
 * getters return the public fields unchanged.
 */
package com.seltatra.gaia.server;

import android.os.Parcel;
import android.os.Parcelable;

public class GGuestUncaughtException implements Parcelable {
    public static final Creator<GGuestUncaughtException> CREATOR = new Creator<GGuestUncaughtException>() {
        @Override
        public GGuestUncaughtException createFromParcel(Parcel source) {
            return new GGuestUncaughtException(source);
        }

        @Override
        public GGuestUncaughtException[] newArray(int size) {
            return new GGuestUncaughtException[size];
        }
    };
    public int pid;
    public boolean isMainThread;
    public String processName;
    public String packageName;
    public Exception exception;

    public GGuestUncaughtException(
            int pid, boolean isMainThread, String processName, String packageName, Exception exception
    ) {
        this.pid = pid;
        this.isMainThread = isMainThread;
        this.processName = processName;
        this.packageName = packageName;
        this.exception = exception;
    }

    /**
     * Reads in writeToParcel's order. isMainThread is sent as an int 1 or 0, and only a positive
     * value sets it; otherwise it stays false.
     */
    public GGuestUncaughtException(Parcel in) {
        pid = in.readInt();
        if (in.readInt() > 0) {
            isMainThread = true;
        }
        processName = in.readString();
        packageName = in.readString();
        exception = (Exception) in.readSerializable();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeInt(isMainThread ? 1 : 0);
        dest.writeString(processName);
        dest.writeString(packageName);
        // writeSerializable serializes the whole exception object graph, including its cause and
        // stack trace, so every object it references must be Serializable.
        dest.writeSerializable(exception);
    }

    public int getPid() {
        return pid;
    }

    public boolean isMainThread() {
        return isMainThread;
    }

    public String getProcessName() {
        return processName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Exception getException() {
        return exception;
    }
}
