/*
 * Defines a Binder callback contract made of four one-way notifications, each carrying one int or
 * one boolean. A caller gets an implementation through Stub.asInterface, which returns the local
 * object when the binder lives in the same process and otherwise wraps it in Proxy. Proxy packs
 * each call into a Parcel with the interface token and a transaction code, and Stub.onTransact on
 * the receiving side checks the token, reads the argument and invokes the matching method. Both
 * sides must agree on the transaction codes and on the order of values in the Parcel.
 */
package de.meldalio.mds.mbp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface through which the audio player service reports playback changes over IPC.
 */
public interface IAudioPlayerServiceCallback extends IInterface
{
  
  public void onSpeakerphoneStateChange(boolean isOn) throws RemoteException;
  
  public void playbackDurationChanged(int speedArgument) throws RemoteException;
  
  public void playbackProgressChanged(int progressPercentage) throws RemoteException;
  
  public void playerStateChanged(int newState) throws RemoteException;
  
  public static abstract class Stub extends Binder implements IAudioPlayerServiceCallback
  {
    public Stub()
    {
      // Registering this object under the descriptor makes queryLocalInterface on this binder
      // return it directly, so callers in the same process skip marshalling.
      attachInterface(this, "de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
    }
    
    public static IAudioPlayerServiceCallback asInterface(IBinder obj)
    {
      IInterface proxy;
      if (obj == null)
      {
        proxy = null;
      }
      else
      {
        // A null binder yields null; otherwise the local implementation is preferred, and a Proxy
        // is used when the binder belongs to another process or its local interface is of another
        // type.
        proxy = obj.queryLocalInterface("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
        if (proxy == null || !(proxy instanceof IAudioPlayerServiceCallback))
          proxy = new Proxy(obj);
      }
      return ((IAudioPlayerServiceCallback) (proxy));
    }
    
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException
    {
      // Every handled case ends in returning true, which tells the caller the transaction was
      // consumed; unknown codes go to Binder's default handling.
      switch (code)
      {
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
        // Answers the framework's descriptor query by writing the interface name into the reply.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
          return true;
        }
        case TRANSACTION_playbackDurationChanged:
        {
          // enforceInterface reads the token written by writeInterfaceToken and throws if it names
          // another interface, so it must run before the argument is read.
          data.enforceInterface("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
          int speedArgument0 = data.readInt();
          playbackDurationChanged(speedArgument0);
          return true;
        }
        case TRANSACTION_playerStateChanged:
        {
          data.enforceInterface("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
          int argument0 = data.readInt();
          playerStateChanged(argument0);
          // Breaking out reaches the final return true; no reply is written because these calls
          // arrive one-way.
          break;
        }
        case TRANSACTION_playbackProgressChanged:
        {
          data.enforceInterface("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
          int argument0 = data.readInt();
          playbackProgressChanged(argument0);
          break;
        }
        case TRANSACTION_onSpeakerphoneStateChange:
          data.enforceInterface("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
          int booleanValue[] = new int[1];
          // The boolean arrives as an int, and any nonzero value counts as true, matching Proxy's
          // 1/0 encoding.
          if (data.readInt() != 0)
            booleanValue[0] = 1;
          else
            booleanValue[0] = 0;
          onSpeakerphoneStateChange(booleanValue[0] != 0);
          break;
      }
      return true;
    }
    
    private static class Proxy implements IAudioPlayerServiceCallback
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
      public void onSpeakerphoneStateChange(boolean isOn) throws RemoteException
      {
        // Parcels come from a pool; recycling in finally returns them even when transact throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
          _data.writeInt(!isOn ? 0 : 1);
          // FLAG_ONEWAY lets transact return without waiting for the receiver, so no reply Parcel
          // is passed and the receiver's exceptions never reach this caller.
          mRemote.transact(TRANSACTION_onSpeakerphoneStateChange, _data, null, FLAG_ONEWAY);
        }
        finally
        {
          _data.recycle();
        }
      }
      
      @Override
      public void playbackDurationChanged(int speedArgument) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
          _data.writeInt(speedArgument);
          mRemote.transact(TRANSACTION_playbackDurationChanged, _data, null, FLAG_ONEWAY);
        }
        finally
        {
          _data.recycle();
        }
      }
      
      
      
      @Override
      public void playbackProgressChanged(int progressPercentage) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
          _data.writeInt(progressPercentage);
          mRemote.transact(TRANSACTION_playbackProgressChanged, _data, null, FLAG_ONEWAY);
        }
        finally
        {
          _data.recycle();
        }
      }
      
      
      
      @Override
      public void playerStateChanged(int newState) throws RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback");
          _data.writeInt(newState);
          mRemote.transact(TRANSACTION_playerStateChanged, _data, null, FLAG_ONEWAY);
        }
        finally
        {
          _data.recycle();
        }
      }

      
    }
    
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and must be identical in Proxy and onTransact
     * on both sides of the call.
     */
    static final int TRANSACTION_playbackDurationChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_playerStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_playbackProgressChanged = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onSpeakerphoneStateChange = (IBinder.FIRST_CALL_TRANSACTION + 3);
    
  }
}
