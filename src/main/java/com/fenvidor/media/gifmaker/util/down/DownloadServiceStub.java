/*
 * Receives Binder transactions for the download service and turns each numbered code into a call
 * on the abstract IDownloadService methods that a subclass implements. Codes 2 to 5 read one
 * string from the parcel and pass it on as the URL. Each handled code then writes a no-exception
 * reply, so the caller reads a normal status.
 */
package com.fenvidor.media.gifmaker.util.down;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DownloadServiceStub extends Binder implements IDownloadService{

   public DownloadServiceStub() {
      // Attaching itself under this descriptor lets queryLocalInterface in the same process return
      // this object directly rather than a proxy.
      this.attachInterface(this, "com.fenvidor.media.gifmaker.util.down.IDownloadService");
   }

   public IBinder asBinder() {
      return this;
   }

   public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
      String descriptor = "com.fenvidor.media.gifmaker.util.down.IDownloadService";
      switch(code) {
      case 1:
         data.enforceInterface(descriptor);
         this.stopService();
         reply.writeNoException();
         return true;
      case 2:
         // The descriptor check must come before readString, because the caller writes the
         // descriptor token ahead of the URL in the parcel.
         data.enforceInterface(descriptor);
         this.startDownload(data.readString());
         reply.writeNoException();
         return true;
      case 3:
         data.enforceInterface(descriptor);
         this.pauseDownload(data.readString());
         reply.writeNoException();
         return true;
      case 4:
         data.enforceInterface(descriptor);
         this.resumeDownload(data.readString());
         reply.writeNoException();
         return true;
      case 5:
         data.enforceInterface(descriptor);
         this.cancelDownload(data.readString());
         reply.writeNoException();
         return true;
      // This code only asks for the descriptor, so it is answered without enforceInterface and
      // without a status header.
      case 1598968902:
         reply.writeString(descriptor);
         return true;
      default:
         // Other codes go to Binder, which handles its built-in transactions and returns false for
         // the rest.
         return super.onTransact(code, data, reply, flag);
      }
   }
}
