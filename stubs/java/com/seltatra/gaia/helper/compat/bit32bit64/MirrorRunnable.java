/*
 * Stand-in for the gaia engine's 32/64-bit bridge (README, "Stand-ins"): a task that runs in the
 * process of a run space, this app's or the helper app's, and answers with a result code. The
 * helper app is not part of this build; a run space of the helper answers -1 (not run).
 */
package com.seltatra.gaia.helper.compat.bit32bit64;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.ClientProcess;

public abstract class MirrorRunnable implements Parcelable {
    private int resultCode;

    public MirrorRunnable() {
    }

    protected MirrorRunnable(Parcel in) {
        resultCode = in.readInt();
    }

    public abstract void onMirrorRun();

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Guests in slots 200..250 run through the helper app; the others run in this app.
     */
    public static Uri getRunSpaceUriByVpid(int vpid) {
        String pkg = vpid >= 200 ? GaiaConstants.HELPER_PKG : ClientProcess.getInstance().getContext().getPackageName();
        return Uri.fromParts("package", pkg, null);
    }

    public int start(Uri runSpace) {
        if (!ClientProcess.getInstance().getContext().getPackageName().equals(runSpace.getSchemeSpecificPart())) {
            return -1;
        }
        onMirrorRun();
        return resultCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
