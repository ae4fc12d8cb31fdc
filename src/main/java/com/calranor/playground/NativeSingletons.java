/*
 * Static entry points that create and destroy process-wide managers from a NativeFactoryInterface
 * and return them. The getters wrap each native address in a non-owning wrapper, or return null
 * when the address is 0. Only a wrapper made by the public constructor owns its native object.
 */
package com.calranor.playground;

public class NativeSingletons {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected NativeSingletons(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NativeSingletons obj) {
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
        PlaygroundJNI.delete_NativeSingletons(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static void Create(NativeFactoryInterface nativeFactoryInterface) {
    // Sends the factory as its address (0 for null) and as the object.
    PlaygroundJNI.NativeSingletons_Create(NativeFactoryInterface.getCPtr(nativeFactoryInterface), nativeFactoryInterface);
  }

  public static void Destroy(NativeFactoryInterface nativeFactoryInterface) {
    PlaygroundJNI.NativeSingletons_Destroy(NativeFactoryInterface.getCPtr(nativeFactoryInterface), nativeFactoryInterface);
  }

  public static SecureInfoManagerInterface GetSecureInfoManager() {
    long cPtr = PlaygroundJNI.NativeSingletons_GetSecureInfoManager();
    // A new wrapper is built on every call, so two calls give distinct Java objects for the same
    // native manager. Neither wrapper frees the manager when deleted.
    return (cPtr == 0) ? null : new SecureInfoManagerInterface(cPtr, false);
  }

  public static DeviceInfoManagerInterface GetDeviceInfoManager() {
    long cPtr = PlaygroundJNI.NativeSingletons_GetDeviceInfoManager();
    return (cPtr == 0) ? null : new DeviceInfoManagerInterface(cPtr, false);
  }

  public NativeSingletons() {
    // Creates a native instance and takes ownership of it, so delete or finalize frees it.
    this(PlaygroundJNI.new_NativeSingletons(), true);
  }

}
