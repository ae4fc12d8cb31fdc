/*
 * Read-only wrapper over native error details that exposes just the error code.
 */
package com.calranor.playground;

public class ErrorDetails {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ErrorDetails(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ErrorDetails obj) {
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
        PlaygroundJNI.delete_ErrorDetails(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ErrorCode getCode() {
    // The native int is converted with ErrorCode.swigToEnum, so an unknown value throws
    // IllegalArgumentException instead of returning null.
    return ErrorCode.swigToEnum(PlaygroundJNI.ErrorDetails_code_get(swigCPtr, this));
  }

}
