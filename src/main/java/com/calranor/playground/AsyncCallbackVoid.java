/*
 * Wraps a native callback that signals completion without a value, and OnSuccess forwards that
 * signal through JNI.
 */
package com.calranor.playground;

public class AsyncCallbackVoid {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected AsyncCallbackVoid(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AsyncCallbackVoid obj) {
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
        // Only an owning wrapper frees the native callback, and wrappers from
        // AsyncMethodBaseVoid.GetCallback are non-owning, so they skip this step.
        PlaygroundJNI.delete_AsyncCallbackVoid(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void OnSuccess() {
    PlaygroundJNI.AsyncCallbackVoid_OnSuccess(swigCPtr, this);
  }

}
