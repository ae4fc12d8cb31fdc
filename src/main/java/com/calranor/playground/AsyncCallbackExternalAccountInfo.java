/*
 * Wraps a native callback that is completed with an ExternalAccountInfo result. It has no public
 * constructor, so instances arrive from native code.
 */
package com.calranor.playground;

public class AsyncCallbackExternalAccountInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AsyncCallbackExternalAccountInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AsyncCallbackExternalAccountInfo obj) {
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
        PlaygroundJNI.delete_AsyncCallbackExternalAccountInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void OnSuccess(ExternalAccountInfo result) {
    // The result crosses as its native pointer along with the Java object, and a null result is
    // sent as 0.
    PlaygroundJNI.AsyncCallbackExternalAccountInfo_OnSuccess(swigCPtr, this, ExternalAccountInfo.getCPtr(result), result);
  }

}
