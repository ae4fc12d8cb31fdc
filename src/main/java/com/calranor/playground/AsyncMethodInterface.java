/*
 * Base wrapper for a pending native asynchronous call that exposes only its name, so a receiver
 * can tell which call it has.
 */
package com.calranor.playground;

/**
 * A call the SDK asks a first-party client to carry out (FirstPartyClientInterface.ImplementCall).
 */
public class AsyncMethodInterface {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * The constructor is protected, and subclasses pass their upcast pointer here.
   */
  protected AsyncMethodInterface(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AsyncMethodInterface obj) {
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
        PlaygroundJNI.delete_AsyncMethodInterface(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String GetName() {
    // Each call crosses JNI to read the name from the native object.
    return PlaygroundJNI.AsyncMethodInterface_GetName(swigCPtr, this);
  }

}
