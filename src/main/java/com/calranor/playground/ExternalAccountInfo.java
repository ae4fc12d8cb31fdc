/*
 * Wraps a native external-account record that Java can create and fill with a token but cannot
 * read back.
 */
package com.calranor.playground;

public class ExternalAccountInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ExternalAccountInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ExternalAccountInfo obj) {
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
        PlaygroundJNI.delete_ExternalAccountInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ExternalAccountInfo() {
    this(PlaygroundJNI.new_ExternalAccountInfo(), true);
  }

  public void setToken(String value) {
    // The token string goes straight to the native field, and the wrapper owns an object made by
    // the public constructor and frees it on delete.
    PlaygroundJNI.ExternalAccountInfo_token_set(swigCPtr, this, value);
  }

}
