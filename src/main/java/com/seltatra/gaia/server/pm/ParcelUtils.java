/*
 * Holds small helpers that write and read Parcels in the same layout, so each read must follow the
 * order and form of the matching write.
 */
package com.seltatra.gaia.server.pm;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.os.Parcel;

/**
 * Reads and writes values in the layout binder calls use (AIDL: a boolean is an int, a
 * Parcelable is an int 1 before it or a lone 0 for null).
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static JobParameters cloneJobParameters(JobParameters params) {
        Parcel parcel = Parcel.obtain();
        try {
            params.writeToParcel(parcel, 0);
            // Reading starts at the current position, so the position is rewound to 0 after
            // writing; without this, createFromParcel would begin past the written data.
            parcel.setDataPosition(0);
            return JobParameters.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel is recycled in finally, so this also happens when parsing throws.
            parcel.recycle();
        }
    }

    public static int readInt(Parcel parcel) {
        return parcel.readInt();
    }

    public static boolean readBoolean(Parcel parcel) {
        // Any nonzero int reads as true, so 2 also gives true.
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeJobWorkItem(Parcel parcel, JobWorkItem item) {
        if (item == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // The flag tells writeToParcel that the item is being written as a call's return
            // value.
            item.writeToParcel(parcel, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
    }
}
