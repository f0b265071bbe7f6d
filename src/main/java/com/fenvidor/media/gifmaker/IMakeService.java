/*
 * Declares a Binder interface for a task service that starts work and adds, removes, pauses or
 * resumes tasks keyed by a URL string, with an optional Bundle of extras when adding. Stub is the
 * receiving side: onTransact matches the transaction code, checks the interface token, reads the
 * arguments in the order the sender wrote them, calls the matching abstract method on this object
 * and writes an empty no-exception reply. A sender must write the token first and then the
 * arguments in the same order, or the reads fall out of step.
 */
package com.fenvidor.media.gifmaker;

import android.os.Bundle;

public interface IMakeService extends android.os.IInterface {

	public void startWork() throws android.os.RemoteException;
	public void addTask(String url, Bundle extras) throws android.os.RemoteException;
	public void removeTask(String url) throws android.os.RemoteException;
	public void pauseTask(String url) throws android.os.RemoteException;
	public void resumeTask(String url) throws android.os.RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.fenvidor.media.gifmaker.IMakeService {
		/**
		 * Interface token: returned for INTERFACE_TRANSACTION and checked by enforceInterface on
		 * every other call, so sender and receiver must use the identical string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.fenvidor.media.gifmaker.IMakeService";
		
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under the token lets queryLocalInterface hand it straight
			// back to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_START_WORK:{
				// enforceInterface throws SecurityException when the parcel's token differs,
				// before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				this.startWork();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_ADDTASK:{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String arg0 = data.readString();
				android.os.Bundle arg1 = null;
				// A leading int flags the Bundle: 0 means null was sent and nothing more is read;
				// any other value means a Bundle follows.
				if((0!=data.readInt())) {
					arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
				}

				this.addTask(arg0, arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_REMOVETASK:{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String arg0 = data.readString();
				this.removeTask(arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_PAUSETASK:{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String arg0 = data.readString();
				this.pauseTask(arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_RESUMETASK:{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String arg0 = data.readString();
				this.resumeTask(arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and sender and receiver must agree on
		 * each one.
		 */
		static final int TRANSACTION_START_WORK = (android.os.IBinder.FIRST_CALL_TRANSACTION+0);
		static final int TRANSACTION_ADDTASK = (android.os.IBinder.FIRST_CALL_TRANSACTION+1);
		static final int TRANSACTION_REMOVETASK = (android.os.IBinder.FIRST_CALL_TRANSACTION+2);
		static final int TRANSACTION_PAUSETASK = (android.os.IBinder.FIRST_CALL_TRANSACTION+3);
		static final int TRANSACTION_RESUMETASK = (android.os.IBinder.FIRST_CALL_TRANSACTION+4);
	}
}
