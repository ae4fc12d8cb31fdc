/*
 * Read-only view of one native account-info error, with a success check, an enum code and a
 * localization string.
 */
package com.calranor.playground;

public class AccountInfoError {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * There is no public constructor, so instances come from native code, for example from
   * AccountInfoErrorVector.get.
   */
  protected AccountInfoError(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AccountInfoError obj) {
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
        PlaygroundJNI.delete_AccountInfoError(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean IsSuccess() {
    return PlaygroundJNI.AccountInfoError_IsSuccess(swigCPtr, this);
  }

  public AccountInfoErrorCode getCode() {
    // The native int is mapped back to the enum, which throws IllegalArgumentException if no
    // constant has that value.
    return AccountInfoErrorCode.swigToEnum(PlaygroundJNI.AccountInfoError_code_get(swigCPtr, this));
  }

  public String getLocalizationCode() {
    return PlaygroundJNI.AccountInfoError_localizationCode_get(swigCPtr, this);
  }

}
