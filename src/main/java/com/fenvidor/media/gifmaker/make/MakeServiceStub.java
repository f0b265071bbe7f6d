/*
 * Server side of the IMakeService Binder. onTransact checks the interface token, reads the
 * arguments from the Parcel in the order the caller wrote them, calls the matching abstract method
 * and writes an empty no-exception reply. A subclass supplies the five methods, and unknown codes
 * fall to Binder's default handling.
 */
package com.fenvidor.media.gifmaker.make;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub that dispatches incoming transactions to IMakeService.
 */
public abstract class MakeServiceStub extends Binder implements
        IMakeService {
    private static final String DESCRIPTOR = "com.fenvidor.media.gifmaker.make.IMakeService";

    /**
     * These codes must match the numbers the calling side sends for each method; changing one
     * breaks the pairing.
     */
    private static final int TRANSACTION_startQueue = 1;
    private static final int TRANSACTION_addTask = 2;
    private static final int TRANSACTION_onTaskStarted = 3;
    private static final int TRANSACTION_onTaskPaused = 4;
    private static final int TRANSACTION_onTaskRemoved = 5;

    public MakeServiceStub() {
        // attachInterface makes queryLocalInterface with this descriptor return this object, so
        // callers in the same process skip parceling.
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the descriptor query without a token check.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_addTask: {
                // enforceInterface checks that the caller wrote this descriptor first, and throws
                // SecurityException otherwise.
                data.enforceInterface(DESCRIPTOR);
                String url = data.readString();
                // A nonzero int signals that a Bundle follows; zero means the caller passed null.
                Bundle extras = data.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                addTask(url, extras);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onTaskStarted: {
                data.enforceInterface(DESCRIPTOR);
                String url = data.readString();
                onTaskStarted(url);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startQueue: {
                data.enforceInterface(DESCRIPTOR);
                this.startQueue();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onTaskPaused: {
                data.enforceInterface(DESCRIPTOR);
                String url = data.readString();
                onTaskPaused(url);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onTaskRemoved: {
                data.enforceInterface(DESCRIPTOR);
                String url = data.readString();
                onTaskRemoved(url);
                reply.writeNoException();
                return true;
            }

            default: {
                return super.onTransact(code, data, reply, flags);
            }

        }
    }

}
