/*
 * Defines a two-method Binder interface with the usual server and client halves. Stub receives
 * incoming transactions and dispatches them to getBool and getLabel, while Proxy turns those same
 * calls into transactions on a remote IBinder. Both sides must agree on transaction code 1 for
 * getBool and code 2 for getLabel, and on the descriptor string that is written before each
 * request and checked on receipt. Callers get an instance through asInterface rather than building
 * a Proxy directly.
 */
package com.yunos.baseservice.cmns_client.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface CmnsClientSDK extends IInterface
{
  public abstract boolean getBool()
    throws RemoteException;

  public abstract String getLabel()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements CmnsClientSDK
  {
    public Stub()
    {
      // Registers this object under the descriptor, so queryLocalInterface on the same binder
      // returns it and in-process callers skip marshalling.
      attachInterface(this, "com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK");
    }

    public static CmnsClientSDK asInterface(IBinder paramIBinder)
    {
      CmnsClientSDK localObject;
      // A null binder yields null rather than a proxy.
      if (paramIBinder == null)
      {
        localObject = null;
      }
      else
      {
        IInterface localIInterface = paramIBinder.queryLocalInterface("com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK");
        // If the binder lives in this process, the local object is returned directly; otherwise
        // every call goes through a Proxy that marshals it.
        if ((localIInterface != null) && ((localIInterface instanceof CmnsClientSDK)))
          localObject = (CmnsClientSDK)localIInterface;
        else
          localObject = new Proxy(paramIBinder);
      }
      return localObject;
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      boolean bool = true;
      switch (paramInt1)
      {
      case 1:
      {
        // Rejects a request whose leading token is not this descriptor before running the method.
        paramParcel1.enforceInterface("com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK");
        boolean bool1 = getBool();
        paramParcel2.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false; Proxy.getBool reads any non-zero
        // value as true.
        paramParcel2.writeInt(bool1 ? 1 : 0);
        break;
      }
      case 2:
      {
        paramParcel1.enforceInterface("com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK");
        String str = getLabel();
        paramParcel2.writeNoException();
        paramParcel2.writeString(str);
        break;
      }
      // Answers a descriptor query by writing the interface name into the reply.
      case 1598968902:
        paramParcel2.writeString("com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK");
        break;
      default:
        // Unknown codes fall back to Binder's default handling, and its result is returned instead
        // of true.
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      }
      return bool;
    }

    private static class Proxy
      implements CmnsClientSDK
    {
      private IBinder mRemote;

      Proxy(IBinder paramIBinder)
      {
        this.mRemote = paramIBinder;
      }

      @Override
      public IBinder asBinder()
      {
        return this.mRemote;
      }

      @Override
      public boolean getBool()
        throws RemoteException
      {
        boolean bool = true;
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK");
          this.mRemote.transact(1, localParcel1, localParcel2, 0);
          // Rethrows here any exception the service wrote into the reply; a reply that began with
          // writeNoException passes through to the result read.
          localParcel2.readException();
          return localParcel2.readInt() == 0 ? false : bool;
        }
        finally
        {
          // Both parcels go back to the pool even when transact or readException throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

      @Override
      public String getLabel()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK");
          this.mRemote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
          String str = localParcel2.readString();
          return str;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
    }
  }
}
