/*
 * Wraps any Throwable as an Exception that can cross a Parcel, using Java serialization for the
 * whole object; the Parcel constructor and writeToParcel read and write the same single
 * serializable value, and CREATOR rebuilds instances on the receiving side.
 */
package com.seltatra.bugreport.commons;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableException implements Parcelable {

    public Exception exception;

    public ParcelableException(Parcel parcel) {
        this.exception = (Exception) parcel.readSerializable();
    }

    public ParcelableException(Throwable throwable) {

        // Throwables that are not Exceptions, such as an Error, are wrapped in a RuntimeException,
        // so the field gets an Exception and the cast on read holds.
        if (throwable instanceof Exception) {
            this.exception = (Exception) throwable;
        } else {
            this.exception = new RuntimeException(throwable);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(exception);
    }

    public static final Parcelable.Creator<ParcelableException> CREATOR = new Parcelable.Creator<ParcelableException>() {
        @Override
        public ParcelableException createFromParcel(Parcel in) {
            return new ParcelableException(in);
        }

        @Override
        public ParcelableException[] newArray(int size) {
            return new ParcelableException[size];
        }
    };

    public Exception getException() {
        return exception;
    }
}
