/*
 * Field pair kept in native memory: setValue and getValue reach the value string, setIsSuccess and
 * getIsSuccess the success flag, each call going straight to the native object with no Java copy.
 * A wrapper from the public constructor owns its object, so one can be made, handed to a native
 * call to be filled and then read.
 */
package com.calranor.playground;

/**
 * The out-value of SecureInfoManagerInterface.Find.
 */
public class SecureInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected SecureInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SecureInfo obj) {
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
        PlaygroundJNI.delete_SecureInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SecureInfo() {
    this(PlaygroundJNI.new_SecureInfo(), true);
  }

  public void setValue(String value) {
    PlaygroundJNI.SecureInfo_value_set(swigCPtr, this, value);
  }

  public String getValue() {
    return PlaygroundJNI.SecureInfo_value_get(swigCPtr, this);
  }

  public void setIsSuccess(boolean value) {
    PlaygroundJNI.SecureInfo_isSuccess_set(swigCPtr, this, value);
  }

  public boolean getIsSuccess() {
    return PlaygroundJNI.SecureInfo_isSuccess_get(swigCPtr, this);
  }

}
