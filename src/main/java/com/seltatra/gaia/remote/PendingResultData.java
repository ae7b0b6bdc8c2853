/*
 * Captures the state of a BroadcastReceiver.PendingResult through reflective accessor sets,
 * carries that state across a Parcel, and rebuilds an equivalent PendingResult from it so the
 * broadcast can be finished elsewhere. Three accessor sets, Modern, Lollipop and Legacy, are tried
 * in that order, and the first whose PendingResult factory is non-null is used. The capturing
 * constructor and fetchPendingResult probe in the same order, so a capture and a rebuild in the
 * same runtime go through the same set. The parcel layout is fixed by writeToParcel and mirrored
 * by the Parcel constructor.
 */
package com.seltatra.gaia.remote;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.reflection.android.content.receiver.PendingResultAccessors;

public class PendingResultData implements Parcelable {
    public static final String TAG = GaiaConstants.getLogTag(PendingResultData.class);

    public static final Creator<PendingResultData> CREATOR = new Creator<PendingResultData>() {
        @Override
        public PendingResultData createFromParcel(Parcel source) {
            return new PendingResultData(source);
        }

        @Override
        public PendingResultData[] newArray(int size) {
            return new PendingResultData[size];
        }
    };

    /**
     * mType, the two hints and mToken are read by all three accessor sets and passed back to every
     * factory.
     */
    public int mType;
    public boolean mOrderedHint;
    public boolean mInitialStickyHint;
    public IBinder mToken;
    /**
     * Only the Modern and Lollipop sets read mSendingUser; with the Legacy set it stays 0 and is
     * not passed to the factory.
     */
    public int mSendingUser;

    /**
     * Only the Modern set reads mFlags or passes it on; in the other two branches it keeps the
     * default 0.
     */
    public int mFlags;

    /**
     * Result code, data, extras and the abort and finished flags are read by all three sets, but
     * only code, data and extras go into the factory call.
     */
    public int mResultCode;
    public String mResultData;
    public Bundle mResultExtras;
    public boolean mAbortBroadcast;
    public boolean mFinished;

    /**
     * Picks the accessor set by checking each factory for null, then reads every field that set
     * supports directly from result; the casts rely on the token, result data and extras accessors
     * returning IBinder, String and Bundle values.
     */
    public PendingResultData(BroadcastReceiver.PendingResult result) {
        if (PendingResultAccessors.ModernReceiverHooks.hook.getPendingResultFactory() != null) {
            mType = PendingResultAccessors.ModernReceiverHooks.hook.getType().read(result);
            mOrderedHint = PendingResultAccessors.ModernReceiverHooks.hook.getOrderedHint().read(result);
            mInitialStickyHint = PendingResultAccessors.ModernReceiverHooks.hook.getInitialStickyHint().read(result);
            mToken = (IBinder) PendingResultAccessors.ModernReceiverHooks.hook.getToken().read(result);
            mSendingUser = PendingResultAccessors.ModernReceiverHooks.hook.getSendingUser().read(result);
            mFlags = PendingResultAccessors.ModernReceiverHooks.hook.getFlags().read(result);
            mResultCode = PendingResultAccessors.ModernReceiverHooks.hook.getResultCode().read(result);
            mResultData = (String) PendingResultAccessors.ModernReceiverHooks.hook.getResultData().read(result);
            mResultExtras = (Bundle) PendingResultAccessors.ModernReceiverHooks.hook.getResultExtras().read(result);
            mAbortBroadcast = PendingResultAccessors.ModernReceiverHooks.hook.getAbortBroadcast().read(result);
            mFinished = PendingResultAccessors.ModernReceiverHooks.hook.getFinished().read(result);
        } else if (PendingResultAccessors.LollipopReceiverHooks.hook.getPendingResultFactory() != null) {
            mType = PendingResultAccessors.LollipopReceiverHooks.hook.getType().read(result);
            mOrderedHint = PendingResultAccessors.LollipopReceiverHooks.hook.getOrderedHint().read(result);
            mInitialStickyHint = PendingResultAccessors.LollipopReceiverHooks.hook.getInitialStickyHint().read(result);
            mToken = (IBinder) PendingResultAccessors.LollipopReceiverHooks.hook.getToken().read(result);
            mSendingUser = PendingResultAccessors.LollipopReceiverHooks.hook.getSendingUser().read(result);
            mResultCode = PendingResultAccessors.LollipopReceiverHooks.hook.getResultCode().read(result);
            mResultData = (String) PendingResultAccessors.LollipopReceiverHooks.hook.getResultData().read(result);
            mResultExtras = (Bundle) PendingResultAccessors.LollipopReceiverHooks.hook.getResultExtras().read(result);
            mAbortBroadcast = PendingResultAccessors.LollipopReceiverHooks.hook.getAbortBroadcast().read(result);
            mFinished = PendingResultAccessors.LollipopReceiverHooks.hook.getFinished().read(result);
        } else {
            mType = PendingResultAccessors.LegacyReceiverHooks.hook.getType().read(result);
            mOrderedHint = PendingResultAccessors.LegacyReceiverHooks.hook.getOrderedHint().read(result);
            mInitialStickyHint = PendingResultAccessors.LegacyReceiverHooks.hook.getInitialStickyHint().read(result);
            mToken = (IBinder) PendingResultAccessors.LegacyReceiverHooks.hook.getToken().read(result);
            mResultCode = PendingResultAccessors.LegacyReceiverHooks.hook.getResultCode().read(result);
            mResultData = (String) PendingResultAccessors.LegacyReceiverHooks.hook.getResultData().read(result);
            mResultExtras = (Bundle) PendingResultAccessors.LegacyReceiverHooks.hook.getResultExtras().read(result);
            mAbortBroadcast = PendingResultAccessors.LegacyReceiverHooks.hook.getAbortBroadcast().read(result);
            mFinished = PendingResultAccessors.LegacyReceiverHooks.hook.getFinished().read(result);
        }
    }

    /**
     * Must read in the same order and widths as writeToParcel: each boolean travels as one byte
     * with non-zero meaning true, and the token as a strong binder. All eleven values are always
     * present, zeros included, so the layout does not depend on which accessor set captured the
     * data.
     */
    public PendingResultData(Parcel in) {
        mType = in.readInt();
        mOrderedHint = in.readByte() != 0;
        mInitialStickyHint = in.readByte() != 0;
        mToken = in.readStrongBinder();
        mSendingUser = in.readInt();
        mFlags = in.readInt();
        mResultCode = in.readInt();
        mResultData = in.readString();
        mResultExtras = in.readBundle();
        mAbortBroadcast = in.readByte() != 0;
        mFinished = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeByte(mOrderedHint ? (byte) 1 : (byte) 0);
        dest.writeByte(mInitialStickyHint ? (byte) 1 : (byte) 0);
        dest.writeStrongBinder(mToken);
        dest.writeInt(mSendingUser);
        dest.writeInt(mFlags);
        dest.writeInt(mResultCode);
        dest.writeString(mResultData);
        dest.writeBundle(mResultExtras);
        dest.writeByte(mAbortBroadcast ? (byte) 1 : (byte) 0);
        dest.writeByte(mFinished ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a PendingResult by calling the first non-null factory with the stored values. The
     * argument count drops from nine (Modern) to eight (Lollipop, no flags) to seven (Legacy, no
     * sendingUser or flags), matching what each accessor set captured.
     */
    public BroadcastReceiver.PendingResult fetchPendingResult() {
        if (PendingResultAccessors.ModernReceiverHooks.hook.getPendingResultFactory() != null) {
            return (BroadcastReceiver.PendingResult) PendingResultAccessors.ModernReceiverHooks.hook.getPendingResultFactory().create(
                    mResultCode, mResultData, mResultExtras,
                    mType, mOrderedHint, mInitialStickyHint,
                    mToken, mSendingUser, mFlags
            );
        } else if (PendingResultAccessors.LollipopReceiverHooks.hook.getPendingResultFactory() != null) {
            return (BroadcastReceiver.PendingResult) PendingResultAccessors.LollipopReceiverHooks.hook.getPendingResultFactory().create(
                    mResultCode, mResultData, mResultExtras,
                    mType, mOrderedHint, mInitialStickyHint,
                    mToken, mSendingUser
            );
        } else {
            return (BroadcastReceiver.PendingResult) PendingResultAccessors.LegacyReceiverHooks.hook.getPendingResultFactory().create(
                    mResultCode, mResultData, mResultExtras,
                    mType, mOrderedHint, mInitialStickyHint,
                    mToken
            );
        }
    }

    /**
     * Rebuilds the PendingResult and finishes it. Any Throwable from the rebuild or from finish is
     * logged under TAG and not rethrown, so the caller gets no sign that finishing failed.
     */
    public void finish() {
        try {
            BroadcastReceiver.PendingResult pendingResult = fetchPendingResult();
            pendingResult.finish();
        } catch (Throwable ex) {
            Logger.error(TAG, ex);
        }
    }
}
