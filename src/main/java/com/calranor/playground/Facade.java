/*
 * Entry-point wrapper that hands out the client objects and forwards app lifecycle, network,
 * update ticks and factory registration to the native hub. Each client getter asks native code for
 * a pointer and wraps it without ownership, so deleting or finalizing a client wrapper never frees
 * the client. A Facade itself is made only through the protected constructor.
 */
package com.calranor.playground;

/**
 * The SDK's hub, returned by PlaygroundSetup.Init and owned by the SDK. getCPtr is public because the
 * presentation hands the pointer to the engine.
 */
public class Facade {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected Facade(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Facade obj) {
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
        PlaygroundJNI.delete_Facade(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AuthenticationClient GetAuthenticationClient() {
    long cPtr = PlaygroundJNI.Facade_GetAuthenticationClient(swigCPtr, this);
    // A new wrapper is built on every call, so two calls give distinct Java objects for the same
    // native client, and a 0 pointer gives null.
    return (cPtr == 0) ? null : new AuthenticationClient(cPtr, false);
  }

  public FlowsClient GetFlowsClient() {
    long cPtr = PlaygroundJNI.Facade_GetFlowsClient(swigCPtr, this);
    return (cPtr == 0) ? null : new FlowsClient(cPtr, false);
  }

  public AnalyticsClient GetAnalyticsClient() {
    long cPtr = PlaygroundJNI.Facade_GetAnalyticsClient(swigCPtr, this);
    return (cPtr == 0) ? null : new AnalyticsClient(cPtr, false);
  }

  public FirstPartiesClient GetFirstPartiesClient() {
    long cPtr = PlaygroundJNI.Facade_GetFirstPartiesClient(swigCPtr, this);
    return (cPtr == 0) ? null : new FirstPartiesClient(cPtr, false);
  }

  public EventsClient GetEventsClient() {
    long cPtr = PlaygroundJNI.Facade_GetEventsClient(swigCPtr, this);
    return (cPtr == 0) ? null : new EventsClient(cPtr, false);
  }

  public void RegisterDisplayControllerFactory(DisplayControllerFactoryInterface factory) {
    PlaygroundJNI.Facade_RegisterDisplayControllerFactory(swigCPtr, this, DisplayControllerFactoryInterface.getCPtr(factory), factory);
  }

  public void RegisterNativeFactory(NativeFactoryInterface nativeFactory) {
    PlaygroundJNI.Facade_RegisterNativeFactory(swigCPtr, this, NativeFactoryInterface.getCPtr(nativeFactory), nativeFactory);
  }

  public void UnregisterNativeFactory() {
    // Takes no argument, so it cannot target one particular factory.
    PlaygroundJNI.Facade_UnregisterNativeFactory(swigCPtr, this);
  }

  public void OnDeviceNetworkChange(boolean isOnline) {
    // Only the new online state is sent, and nothing here tracks the previous state.
    PlaygroundJNI.Facade_OnDeviceNetworkChange(swigCPtr, this, isOnline);
  }

  public void OnApplicationPause(boolean isPaused) {
    PlaygroundJNI.Facade_OnApplicationPause(swigCPtr, this, isPaused);
  }

  public void Update(java.math.BigInteger deltaTimeMs) {
    // The delta is a BigInteger because Java has no unsigned 64-bit type, and no range check is
    // made in Java before it crosses JNI.
    PlaygroundJNI.Facade_Update(swigCPtr, this, deltaTimeMs);
  }

  public String GetBranchName() {
    return PlaygroundJNI.Facade_GetBranchName(swigCPtr, this);
  }

  public long GetChangelist() {
    return PlaygroundJNI.Facade_GetChangelist(swigCPtr, this);
  }

}
