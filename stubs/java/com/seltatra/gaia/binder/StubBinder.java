/*
 * Stand-in for the gaia engine's StubBinder (README, "Stand-ins"): a binder that stands in front of
 * another one under its interface descriptor. Callers in this process get the owner interface
 * straight from queryLocalInterface; calls from other processes reach handleTransaction.
 */
package com.seltatra.gaia.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class StubBinder extends Binder {
    private final String descriptor;

    public StubBinder(IBinder base, IInterface owner) {
        String name;
        try {
            name = base.getInterfaceDescriptor();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        descriptor = name;
        attachInterface(owner, descriptor);
    }

    /**
     * Answers one call; false for a code it does not know.
     */
    public abstract boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return handleTransaction(code, data, reply, flags) || super.onTransact(code, data, reply, flags);
    }

    public void readRequestHeader(Parcel data) {
        data.enforceInterface(descriptor);
    }

    public void writeReplyHeader(Parcel reply) {
        reply.writeNoException();
    }
}
