/*
 * Binder IPC contract for an audio player service offering play, pause, stop, seek, record, source
 * and target setup, speakerphone control and callback registration. Stub is the service side.
 * asInterface gives a client either the local Stub itself or a Proxy around a remote binder. Proxy
 * writes an interface token and the arguments into a Parcel and sends them under a transaction
 * code; Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * matching abstract method. Every Proxy call is one-way, so it returns without waiting for the
 * service and gets no reply. Codes and argument order must stay identical on both sides.
 */
package de.meldalio.mds.mbp.service;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudioPlayerService extends IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends Binder implements IAudioPlayerService
{
/**
 * Every Proxy call writes this as its interface token, and every Stub case checks it with
 * enforceInterface, so both sides must hold the same string.
 */
private static final java.lang.String DESCRIPTOR = "de.meldalio.mds.mbp.service.IAudioPlayerService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface return it
// directly to callers in the same process.
this.attachInterface(this, DESCRIPTOR);
}
/** Casts an IBinder object into an IAudioPlayerService interface, generating a proxy if needed. */
public static IAudioPlayerService asInterface(IBinder obj)
{
// A null binder gives null rather than a Proxy.
if (obj == null) {
return null;
}
// In the same process this returns the Stub itself, so calls skip parceling. For a remote binder
// it returns null, and a Proxy wraps the binder instead.
IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (iin instanceof IAudioPlayerService) {
return (IAudioPlayerService) iin;
}
return new Proxy(obj);
}
@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
{
switch (code)
{
// Answers the descriptor query; this is the only case that writes to reply.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_play:
{
// enforceInterface throws SecurityException when the caller's token differs from DESCRIPTOR, so
// the method is never reached.
data.enforceInterface(DESCRIPTOR);
this.play();
return true;
}
case TRANSACTION_playDelayed:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
this.playDelayed(_arg0);
return true;
}
case TRANSACTION_pause:
{
data.enforceInterface(DESCRIPTOR);
this.pause();
return true;
}
case TRANSACTION_stop:
{
data.enforceInterface(DESCRIPTOR);
this.stop();
return true;
}
case TRANSACTION_seek:
{
data.enforceInterface(DESCRIPTOR);
int _arg0;
_arg0 = data.readInt();
this.seek(_arg0);
return true;
}
case TRANSACTION_record:
{
data.enforceInterface(DESCRIPTOR);
this.record();
return true;
}
case TRANSACTION_setAudioSource:
{
data.enforceInterface(DESCRIPTOR);
android.net.Uri _arg0;
// A leading int says whether a Uri follows: nonzero means read one, 0 means null. This matches
// what Proxy.setAudioSource writes.
if ((0!=data.readInt())) {
_arg0 = android.net.Uri.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
this.setAudioSource(_arg0);
return true;
}
case TRANSACTION_setRecordingTarget:
{
data.enforceInterface(DESCRIPTOR);
android.net.Uri _arg0;
if ((0!=data.readInt())) {
_arg0 = android.net.Uri.CREATOR.createFromParcel(data);
}
else {
_arg0 = null;
}
// Read after the Uri, because Proxy.setRecordingTarget writes the duration after it.
int _arg1;
_arg1 = data.readInt();
this.setRecordingTarget(_arg0, _arg1);
return true;
}
case TRANSACTION_setSpeakerphoneState:
{
data.enforceInterface(DESCRIPTOR);
boolean _arg0;
// Booleans travel as ints, and any nonzero value reads as true.
_arg0 = (0!=data.readInt());
this.setSpeakerphoneState(_arg0);
return true;
}
case TRANSACTION_startTrackingTouch:
{
data.enforceInterface(DESCRIPTOR);
this.startTrackingTouch();
return true;
}
case TRANSACTION_stopTrackingTouch:
{
data.enforceInterface(DESCRIPTOR);
this.stopTrackingTouch();
return true;
}
case TRANSACTION_registerCallback:
{
data.enforceInterface(DESCRIPTOR);
de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback _arg0;
// The callback arrives as a raw binder and is wrapped again, so a null binder gives a null
// callback.
_arg0 = de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback.Stub.asInterface(data.readStrongBinder());
this.registerCallback(_arg0);
return true;
}
case TRANSACTION_unregisterCallback:
{
data.enforceInterface(DESCRIPTOR);
de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback _arg0;
_arg0 = de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback.Stub.asInterface(data.readStrongBinder());
this.unregisterCallback(_arg0);
return true;
}
case TRANSACTION_shutDown:
{
data.enforceInterface(DESCRIPTOR);
this.shutDown();
return true;
}
}
// Codes not handled above go to Binder's default handling.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements IAudioPlayerService
{
/**
 * Every call is sent through this binder, which is also what asBinder returns.
 */
private IBinder mRemote;
Proxy(IBinder remote)
{
mRemote = remote;
}
@Override public IBinder asBinder()
{
return mRemote;
}
@Override public void play() throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// FLAG_ONEWAY with a null reply Parcel means the call does not wait for the service and reads
// nothing back.
mRemote.transact(Stub.TRANSACTION_play, _data, null, FLAG_ONEWAY);
}
finally {
// Recycled in finally, so the pooled Parcel goes back even when transact throws RemoteException.
_data.recycle();
}
}
@Override public void playDelayed(int delayMillis) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(delayMillis);
mRemote.transact(Stub.TRANSACTION_playDelayed, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void pause() throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_pause, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void stop() throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_stop, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void seek(int progress) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(progress);
mRemote.transact(Stub.TRANSACTION_seek, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void record() throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_record, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void setAudioSource(android.net.Uri uri) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Writes 1 and then the Uri, or only 0 for null; Stub reads this flag first.
if ((uri!=null)) {
_data.writeInt(1);
uri.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
mRemote.transact(Stub.TRANSACTION_setAudioSource, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void setRecordingTarget(android.net.Uri path, int maxDurationMillis) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
if ((path!=null)) {
_data.writeInt(1);
path.writeToParcel(_data, 0);
}
else {
_data.writeInt(0);
}
// Written after the Uri, the order in which Stub reads it.
_data.writeInt(maxDurationMillis);
mRemote.transact(Stub.TRANSACTION_setRecordingTarget, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void setSpeakerphoneState(boolean onOff) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// true is sent as 1 and false as 0.
_data.writeInt(((onOff)?(1):(0)));
mRemote.transact(Stub.TRANSACTION_setSpeakerphoneState, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void startTrackingTouch() throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_startTrackingTouch, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void stopTrackingTouch() throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_stopTrackingTouch, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void registerCallback(de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback callback) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Sends the callback's binder, or null. The receiving Stub turns it back into a callback with
// IAudioPlayerServiceCallback.Stub.asInterface.
_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
mRemote.transact(Stub.TRANSACTION_registerCallback, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void unregisterCallback(de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback callback) throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
@Override public void shutDown() throws RemoteException
{
Parcel _data = Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_shutDown, _data, null, FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
}
/**
 * Codes rise by one from FIRST_CALL_TRANSACTION, one per method, 14 in all. Proxy sends them and
 * onTransact switches on them, so a new method needs a new code, and existing codes must keep
 * their numbers.
 */
static final int TRANSACTION_play = (IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_playDelayed = (IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_seek = (IBinder.FIRST_CALL_TRANSACTION + 4);
static final int TRANSACTION_record = (IBinder.FIRST_CALL_TRANSACTION + 5);
static final int TRANSACTION_setAudioSource = (IBinder.FIRST_CALL_TRANSACTION + 6);
static final int TRANSACTION_setRecordingTarget = (IBinder.FIRST_CALL_TRANSACTION + 7);
static final int TRANSACTION_setSpeakerphoneState = (IBinder.FIRST_CALL_TRANSACTION + 8);
static final int TRANSACTION_startTrackingTouch = (IBinder.FIRST_CALL_TRANSACTION + 9);
static final int TRANSACTION_stopTrackingTouch = (IBinder.FIRST_CALL_TRANSACTION + 10);
static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 11);
static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 12);
static final int TRANSACTION_shutDown = (IBinder.FIRST_CALL_TRANSACTION + 13);
}
/**
 * Implemented by a Stub subclass on the service side; clients call them through the object
 * asInterface returns.
 */
public void play() throws RemoteException;
public void playDelayed(int delayMillis) throws RemoteException;
public void pause() throws RemoteException;
public void stop() throws RemoteException;
public void seek(int progress) throws RemoteException;
public void record() throws RemoteException;
public void setAudioSource(android.net.Uri uri) throws RemoteException;
public void setRecordingTarget(android.net.Uri path, int maxDurationMillis) throws RemoteException;
public void setSpeakerphoneState(boolean onOff) throws RemoteException;
public void startTrackingTouch() throws RemoteException;
public void stopTrackingTouch() throws RemoteException;
public void registerCallback(de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback callback) throws RemoteException;
public void unregisterCallback(de.meldalio.mds.mbp.service.IAudioPlayerServiceCallback callback) throws RemoteException;
public void shutDown() throws RemoteException;
}
