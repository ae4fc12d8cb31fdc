/*
 * Native asynchronous call with no result value that extends AsyncMethodInterface. It keeps its
 * own pointer beside the upcast base pointer and exposes the callback that completes the call.
 */
package com.calranor.playground;

public class AsyncMethodBaseVoid extends AsyncMethodInterface {
  private long swigCPtr;

  protected AsyncMethodBaseVoid(long cPtr, boolean cMemoryOwn) {
    super(PlaygroundJNI.AsyncMethodBaseVoid_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AsyncMethodBaseVoid obj) {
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
        PlaygroundJNI.delete_AsyncMethodBaseVoid(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public AsyncCallbackVoid GetCallback() {
    long cPtr = PlaygroundJNI.AsyncMethodBaseVoid_GetCallback(swigCPtr, this);
    // Returns null when the native side has no callback, and otherwise returns a new non-owning
    // wrapper on each call.
    return (cPtr == 0) ? null : new AsyncCallbackVoid(cPtr, false);
  }

}
