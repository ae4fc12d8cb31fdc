/*
 * Wraps an async method object as a subclass of AsyncMethodBaseVoid. The constructor gives the
 * base class an upcast handle and keeps its own handle. delete() releases its own handle when
 * owned and then runs the base delete(). The static helpers test or convert an
 * AsyncMethodInterface through PlaygroundJNI.
 */
package com.calranor.playground;

public class UbiMobileRemoveToken extends AsyncMethodBaseVoid {
  private long swigCPtr;

  protected UbiMobileRemoveToken(long cPtr, boolean cMemoryOwn) {
    super(PlaygroundJNI.UbiMobileRemoveToken_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UbiMobileRemoveToken obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_UbiMobileRemoveToken(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs after this class's handle is cleared, so the base wrapper handles its own upcast handle
    // last.
    super.delete();
  }

  public UbiMobileRemoveToken() {
    this(PlaygroundJNI.new_UbiMobileRemoveToken(), true);
  }

  public String GetName() {
    return PlaygroundJNI.UbiMobileRemoveToken_GetName(swigCPtr, this);
  }

  public static boolean IsSameType(AsyncMethodInterface method) {
    return PlaygroundJNI.UbiMobileRemoveToken_IsSameType(AsyncMethodInterface.getCPtr(method), method);
  }

  public static UbiMobileRemoveToken DynamicCast(AsyncMethodInterface method) {
    long cPtr = PlaygroundJNI.UbiMobileRemoveToken_DynamicCast(AsyncMethodInterface.getCPtr(method), method);
    // A zero handle from the cast yields null; any other handle is wrapped with ownership false.
    return (cPtr == 0) ? null : new UbiMobileRemoveToken(cPtr, false);
  }

}
