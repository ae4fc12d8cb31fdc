/*
 * Creates and destroys the secure-info and device-info managers through a native object linked to
 * this Java instance. The public constructor creates the native side, takes ownership of it, and
 * then calls director_connect with this instance, its address and its ownership flag.
 * swigReleaseOwnership and swigTakeOwnership set the local flag and report the change to native
 * code, which decides whether delete frees memory.
 */
package com.calranor.playground;

public class NativeFactoryInterface {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected NativeFactoryInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NativeFactoryInterface obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_NativeFactoryInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // The flag is cleared first, so delete only zeroes the address and never frees the native
    // object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // After this call, delete and finalize leave native memory alone until swigTakeOwnership sets
    // the flag again.
    PlaygroundJNI.NativeFactoryInterface_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    PlaygroundJNI.NativeFactoryInterface_change_ownership(this, swigCPtr, true);
  }

  public SecureInfoManagerInterface CreateSecureInfoManager() {
    long cPtr = PlaygroundJNI.NativeFactoryInterface_CreateSecureInfoManager(swigCPtr, this);
    // A zero address becomes null. Otherwise the manager is wrapped with ownership false, so
    // deleting the wrapper does not free it.
    return (cPtr == 0) ? null : new SecureInfoManagerInterface(cPtr, false);
  }

  public DeviceInfoManagerInterface CreateDeviceInfoManager() {
    long cPtr = PlaygroundJNI.NativeFactoryInterface_CreateDeviceInfoManager(swigCPtr, this);
    return (cPtr == 0) ? null : new DeviceInfoManagerInterface(cPtr, false);
  }

  public void DestroySecureInfoManager(SecureInfoManagerInterface objectToDestroy) {
    // A null argument is sent as address 0, along with the object itself.
    PlaygroundJNI.NativeFactoryInterface_DestroySecureInfoManager(swigCPtr, this, SecureInfoManagerInterface.getCPtr(objectToDestroy), objectToDestroy);
  }

  public void DestroyDeviceInfoManager(DeviceInfoManagerInterface objectToDestroy) {
    PlaygroundJNI.NativeFactoryInterface_DestroyDeviceInfoManager(swigCPtr, this, DeviceInfoManagerInterface.getCPtr(objectToDestroy), objectToDestroy);
  }

  public NativeFactoryInterface() {
    this(PlaygroundJNI.new_NativeFactoryInterface(), true);
    // This must follow this(...), because director_connect needs the address and ownership flag
    // that the constructor call just stored.
    PlaygroundJNI.NativeFactoryInterface_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
