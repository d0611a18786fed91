/*
 * Defines a Binder interface for running a SynchronousCommand and for asking whether a connection
 * exists, both as blocking calls that return a result. Stub.asInterface hands back the local
 * implementation in the same process or a Proxy otherwise. Proxy writes the interface token and
 * arguments into a Parcel, waits for the reply and rethrows any exception recorded there.
 * Stub.onTransact reads the same layout, calls the implementation, then writes a no-exception
 * marker followed by the result.
 */
package de.meldalio.mds.mbp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import de.meldalio.mds.mbp.store.SynchronousCommand;

public interface IPendingCommandExecutor extends IInterface
{
  public int execute(SynchronousCommand command) throws RemoteException;
  
  public boolean hasConnection() throws RemoteException;
  
  public static abstract class Stub extends Binder implements IPendingCommandExecutor
  {
    public Stub()
    {
      attachInterface(this, "de.meldalio.mds.mbp.service.IPendingCommandExecutor");
    }
    
    public static IPendingCommandExecutor asInterface(IBinder obj)
    {
      // A null binder yields null; the local object is used when present and of this type, else a
      // Proxy wraps the binder.
      IInterface proxy;
      if (obj == null)
      {
        proxy = null;
      }
      else
      {
        proxy = obj.queryLocalInterface("de.meldalio.mds.mbp.service.IPendingCommandExecutor");
        if (proxy == null || !(proxy instanceof IPendingCommandExecutor))
          proxy = new Proxy(obj);
      }
      return ((IPendingCommandExecutor) (proxy));
    }
    
    @Override
    public IBinder asBinder()
    {
      // Stub is its own binder, so it returns itself for passing across processes.
      return this;
    }
    
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
        case INTERFACE_TRANSACTION:
        {
          reply.writeString("de.meldalio.mds.mbp.service.IPendingCommandExecutor");
          return true;
        }
        case TRANSACTION_execute:
        {
          data.enforceInterface("de.meldalio.mds.mbp.service.IPendingCommandExecutor");
          SynchronousCommand _arg0;
          // A leading int flags whether a command follows: 0 means null, any other value means the
          // command's parcelable data comes next and is rebuilt by its CREATOR.
          if (0 != data.readInt())
            _arg0 = SynchronousCommand.CREATOR.createFromParcel(data);
          else
            _arg0 = null;
          int _result = execute(_arg0);
          // The no-exception marker must precede the result, because Proxy calls readException
          // before readInt.
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_hasConnection:
        {
          data.enforceInterface("de.meldalio.mds.mbp.service.IPendingCommandExecutor");
          boolean _result = hasConnection();
          reply.writeNoException();
          // The boolean travels as 1 for true and 0 for false.
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
      }
    }
    
    private static class Proxy implements IPendingCommandExecutor
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return mRemote;
      }
      
      @Override
      public int execute(SynchronousCommand command) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try
        {
          _data.writeInterfaceToken("de.meldalio.mds.mbp.service.IPendingCommandExecutor");
          // Writes flag 1 followed by the command, or only flag 0 for null, mirroring the read in
          // onTransact.
          if (command != null)
          {
            _data.writeInt(1);
            command.writeToParcel(_data, 0);
          }
          else
          {
            _data.writeInt(0);
          }
          // Flags 0 makes this a synchronous call, blocking the thread until the remote execute
          // returns and the reply is filled.
          mRemote.transact(TRANSACTION_execute, _data, _reply, 0);
          // Rethrows an exception the remote side recorded in the reply; otherwise the int result
          // follows it.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      
      @Override
      public boolean hasConnection() throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try
        {
          _data.writeInterfaceToken("de.meldalio.mds.mbp.service.IPendingCommandExecutor");
          mRemote.transact(TRANSACTION_hasConnection, _data, _reply, 0);
          _reply.readException();
          // Any nonzero int is read as true.
          _result = 0 != _reply.readInt();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      
    }
    
    /**
     * Each method's code must match between Proxy and onTransact.
     */
    static final int TRANSACTION_execute = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_hasConnection = (IBinder.FIRST_CALL_TRANSACTION + 1);
    
  }
}
