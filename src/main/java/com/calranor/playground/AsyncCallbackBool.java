/*
 * Wraps a native callback that takes a boolean result. It has no public constructor, so instances
 * come from native code.
 */
package com.calranor.playground;

public class AsyncCallbackBool {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AsyncCallbackBool(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AsyncCallbackBool obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The native object is freed only when owned, and the pointer is zeroed either way, so a
    // second delete does nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PlaygroundJNI.delete_AsyncCallbackBool(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void OnSuccess(boolean result) {
    PlaygroundJNI.AsyncCallbackBool_OnSuccess(swigCPtr, this, result);
  }

}
